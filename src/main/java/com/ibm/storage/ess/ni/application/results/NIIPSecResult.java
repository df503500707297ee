package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of an IPsec request on one management console.
 */
public interface NIIPSecResult extends NIResult {

	public String getResourceName();

	/**
	 * Number of the management console the request ran on.
	 */
	public int getHMC();
}
