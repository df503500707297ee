package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/**
 * A PPRC path between a source and a target LSS.
 */
public interface NILogicalPPRCPath {

	public NIResourceIDPair getResourcePair();

	/**
	 * One entry per port pair of the path, each with its own status.
	 */
	public NILogicalPPRCPathData[] getPPRCPathData();

	public int getState();

	public long getTargetWWNN();
}
