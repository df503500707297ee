/*
 * Pairs the candidate port connections the server listed with the request's success flag and code.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;

/**
 * Port pairs available for PPRC paths between two LSSs.
 */
public class NICandidateConnectionResultImpl extends NIResultImpl implements NICandidateConnectionResult {

	private static final long serialVersionUID = 1L;

	private final NIPPRCCandidateConnection[] candidates;

	public NICandidateConnectionResultImpl(NIPPRCCandidateConnection[] candidates, boolean successful, long code) {
		super(successful, code);
		this.candidates = candidates;
	}

	public NIPPRCCandidateConnection[] getPPRCCandidates() {
		// Returns the array given to the constructor, not a copy, so changes to either show in
		// both.
		return candidates;
	}
}
