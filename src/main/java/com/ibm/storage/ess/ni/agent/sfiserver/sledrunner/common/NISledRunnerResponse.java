package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common;

/**
 * A reply of the sled runner, decoded from its bytes; the code is 0 when the reply was read and
 * reports success.
 */
public abstract class NISledRunnerResponse {

	/**
	 * Starts at 0, so a reply that has not been resolved reads as success.
	 */
	private int code;

	/**
	 * Decodes the reply.
	 *
	 * @return whether the reply was read and reports success
	 */
	public abstract boolean resolve(byte[] responseData);

	public int getCode() {
		return code;
	}

	protected void setCode(int code) {
		this.code = code;
	}
}
