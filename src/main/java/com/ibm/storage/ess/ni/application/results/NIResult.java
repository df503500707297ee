package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a request to the storage management server: whether it succeeded and the
 * server's completion code (0 on success).
 */
public interface NIResult {

	public boolean isSuccessful();

	/**
	 * Sent on in NIServerException when a request fails.
	 */
	public int getCode();
}
