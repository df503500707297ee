package com.ibm.storage.ess.ni.application.resource;

/**
 * A rank: an array of disks whose extents the extent pools draw from.
 */
public interface NIRank extends NIResource {

	/**
	 * How saturated the rank's disks are with work.
	 */
	public int getRankSaturation();
}
