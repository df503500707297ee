package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/**
 * Outcome of a copy services request for one source and target pair.
 */
public interface NICopyResult extends NIResult {

	/**
	 * Source and target of the pair this outcome is for.
	 */
	public NIResourceIDPair getResourcePair();
}
