package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.results.NIPPRCPathStatus;

/**
 * One port pair of a PPRC path and its status.
 */
public interface NILogicalPPRCPathData {

	public NIPPRCPathStatus getPPRCPathStatus();

	public NIHostPortID getPrimaryPortID();

	/**
	 * The secondary side is a general NIResourceID, while the primary is an NIHostPortID.
	 */
	public NIResourceID getSecondaryPortID();
}
