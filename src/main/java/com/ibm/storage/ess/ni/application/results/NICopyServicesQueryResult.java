package com.ibm.storage.ess.ni.application.results;

import java.util.Vector;

/**
 * Copy relationships answering a copy services query.
 */
public interface NICopyServicesQueryResult extends NIResult {

	/**
	 * Raw Vector of the copy relationships the query found.
	 */
	public Vector getRelationshipList();
}
