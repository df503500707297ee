package com.ibm.storage.ess.ni.agent.sfiserver.config;

/**
 * Common type for all versions of the detailed information
 * section of the query 53 response.
 */
public interface NIMcQuery53ResponseDetailedInfo
{

}
