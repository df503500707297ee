package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * Extent summary of a volume: the extent pool its extents are in and how many it has.
 */
public interface NIExtentSummaryResult extends NIResult {

	public NIVolumeID getVolumeID();

	public NIExtentPoolID getExtentPoolID();

	/**
	 * Extents of the volume as a long, like NIExtentPool.getNumExtents.
	 */
	public long getNumExtents();
}
