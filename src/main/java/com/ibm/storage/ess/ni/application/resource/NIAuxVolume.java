package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

/**
 * An auxiliary volume: the repository (RAV) or a virtual rank (VRAV) of the space-efficient
 * storage of an extent pool. Capacities are in the units of its extents: cylinders for CKD,
 * 512-byte blocks for fixed block.
 */
public interface NIAuxVolume extends NIResource {

	public NIAuxVolumeType getAuxVolumeType();

	public NIExtentPoolID getExtentPool();

	public long getCapacityRequested();

	/**
	 * Takes the same extent units that getCapacityRequested returns.
	 */
	public void setCapacityRequested(long capacity);

	/** the capacity that can be used */
	public long getCapacityUsable();

	/** the capacity in use */
	public long getCapacityAllocated();

	/**
	 * @return the percentage of the capacity in use at which a warning is given
	 */
	public int getLogicalTrackThreshold();

	/**
	 * Takes a percentage, like the one getLogicalTrackThreshold returns.
	 */
	public void setLogicalTrackThreshold(int threshold);

	/**
	 * @return whether the threshold is reached: 0 below it
	 */
	public int getLogicalTrackStatus();

	public int getConfigState();

	public int getDataState();
}
