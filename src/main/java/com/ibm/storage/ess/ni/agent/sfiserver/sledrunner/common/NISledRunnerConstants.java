package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common;

/**
 * Constants shared by the sled runner interfaces. None is used yet.
 */
public interface NISledRunnerConstants {
}
