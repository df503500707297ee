package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * Extents still free in an extent pool.
 */
public interface NIExtentAvailabilityResult extends NIResult {

	public NIExtentPoolID getExtentPoolID();

	/**
	 * Free extents as an int, while NIExtentPool counts all its extents as a long.
	 */
	public int getNumAvailableExtents();
}
