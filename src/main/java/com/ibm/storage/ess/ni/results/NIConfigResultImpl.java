/*
 * Ties a configuration change's success flag and code to the id of the resource it changed; the
 * batch and creation results extend it and reuse this id.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Outcome of a configuration change of one resource.
 */
public class NIConfigResultImpl extends NIResultImpl implements NIConfigResult {

	private static final long serialVersionUID = 1L;

	private final NIResourceID resourceID;

	public NIConfigResultImpl(NIResourceID resourceID, boolean successful, long code) {
		super(successful, code);
		this.resourceID = resourceID;
	}

	public NIResourceID getResourceID() {
		return resourceID;
	}
}
