package com.ibm.storage.ess.ni.application.results;

/**
 * Port pairs available for PPRC paths between two LSSs.
 */
public interface NICandidateConnectionResult extends NIResult {

	/**
	 * Each entry is a port pair; fibre channel pairs are NIFCPCandidateConnection.
	 */
	public NIPPRCCandidateConnection[] getPPRCCandidates();
}
