package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/**
 * A copy relationship: its source and target pair and its attributes.
 */
public interface NIRelationship {

	/**
	 * Source and target together, as one identifier pair.
	 */
	public NIResourceIDPair getResourcePair();

	public NIAttribute getAttributes();
}
