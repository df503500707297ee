package com.ibm.storage.ess.ni.usagelog;

/**
 * Names the usage log of clients of an unknown type.
 * NIESSNIServiceAgent.logUsage writes their usage records to its logger.
 */
public class NIUnknownUsageLogs {
}
