package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a change of a management console's access states.
 */
public interface NIHMCAccessResult extends NIResult {

	/**
	 * Number of the management console whose access states were changed.
	 */
	public int getHMC();
}
