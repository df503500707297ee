/*
 * Attaches a copy request's success flag and code to the source and target pair it concerns.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/**
 * Outcome of a copy services request for one source and target pair.
 */
public class NICopyResultImpl extends NIResultImpl implements NICopyResult {

	private static final long serialVersionUID = 1L;

	private final NIResourceIDPair resourcePair;

	public NICopyResultImpl(NIResourceIDPair resourcePair, boolean successful, long code) {
		super(successful, code);
		this.resourcePair = resourcePair;
	}

	public NIResourceIDPair getResourcePair() {
		return resourcePair;
	}

	public String toString() {
		// Reads success and code through the base result's getters, since this class keeps only
		// the pair.
		return "NICopyResult: [pair = " + resourcePair + ", successful = " + isSuccessful() + ", code = "
				+ getCode() + "]";
	}
}
