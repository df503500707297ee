package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIHostPortID;

/**
 * A port pair over which a PPRC path can be established.
 */
public interface NIPPRCCandidateConnection {

	/**
	 * Port on the source side; NIFCPCandidateConnection adds the port it attaches to.
	 */
	public NIHostPortID getSourcePort();
}
