package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group;

/**
 * A request about performance groups to the sled runner.
 */
public abstract class NISledRunnerPerfGroupRequest {

	/**
	 * @return the request as sent to the sled runner
	 */
	public abstract byte[] getRequestData();
}
