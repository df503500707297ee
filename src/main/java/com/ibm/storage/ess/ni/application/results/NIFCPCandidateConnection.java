package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIHostPortID;

/**
 * A fibre channel port pair for a PPRC path.
 */
public interface NIFCPCandidateConnection extends NIPPRCCandidateConnection {

	/**
	 * Port at the far end, paired with getSourcePort of the parent interface.
	 */
	public NIHostPortID getAttachedPort();
}
