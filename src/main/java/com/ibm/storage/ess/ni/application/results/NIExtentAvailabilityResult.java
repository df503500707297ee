package com.ibm.storage.ess.ni.application.results;

/**
 * Extents still free in an extent pool.
 */
public interface NIExtentAvailabilityResult extends NIResult {

	public int getNumAvailableExtents();
}
