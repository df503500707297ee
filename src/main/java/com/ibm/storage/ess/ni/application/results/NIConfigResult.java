package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Outcome of a configuration change of one resource.
 */
public interface NIConfigResult extends NIResult {

	/**
	 * Id of the changed resource; for a creation it is the id the server gave.
	 */
	public NIResourceID getResourceID();
}
