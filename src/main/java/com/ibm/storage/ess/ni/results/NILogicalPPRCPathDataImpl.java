/*
 * Holds one port pair of a PPRC path with its status. The primary side is typed as a host port id,
 * while the secondary is typed only as a general resource id. The three final fields are set once,
 * and the getters return them as passed.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPathData;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import java.io.Serializable;

/**
 * One port pair of a PPRC path and its status.
 */
public class NILogicalPPRCPathDataImpl implements NILogicalPPRCPathData, Serializable {

	private static final long serialVersionUID = 1L;

	private final NIPPRCPathStatus status;

	private final NIHostPortID primaryPortID;

	private final NIResourceID secondaryPortID;

	public NILogicalPPRCPathDataImpl(NIPPRCPathStatus status, NIHostPortID primaryPortID,
			NIResourceID secondaryPortID) {
		this.status = status;
		this.primaryPortID = primaryPortID;
		this.secondaryPortID = secondaryPortID;
	}

	public NIPPRCPathStatus getPPRCPathStatus() {
		return status;
	}

	public NIHostPortID getPrimaryPortID() {
		return primaryPortID;
	}

	public NIResourceID getSecondaryPortID() {
		return secondaryPortID;
	}
}
