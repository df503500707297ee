package com.ibm.storage.ess.ni.application.results;

import java.util.Vector;

/**
 * PPRC paths answering a path query.
 */
public interface NILogicalPathQueryResult extends NIResult {

	/**
	 * Typed Vector, so unlike the raw lists here its elements need no cast.
	 */
	public Vector<NILogicalPPRCPath> getLogicalPPRCPaths();
}
