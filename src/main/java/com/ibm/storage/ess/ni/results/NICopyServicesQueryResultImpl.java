package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import java.util.Vector;

/**
 * Copy relationships answering a copy services query.
 */
public class NICopyServicesQueryResultImpl extends NIResultImpl implements NICopyServicesQueryResult {

	private static final long serialVersionUID = 1L;

	private final Vector relationships;

	/**
	 * @param relationships the NIRelationship objects found
	 */
	public NICopyServicesQueryResultImpl(Vector relationships, boolean successful, long code) {
		super(successful, code);
		// Kept as given, not copied.
		this.relationships = relationships;
	}

	public Vector getRelationshipList() {
		return relationships;
	}
}
