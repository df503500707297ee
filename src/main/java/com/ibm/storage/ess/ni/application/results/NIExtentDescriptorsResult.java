package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * Extent descriptors of an extent pool: its real extents, what uses them, and the virtual
 * capacity of its space-efficient storage.
 */
public interface NIExtentDescriptorsResult extends NIResult {

	public NIExtentPoolID getExtentPoolID();

	/**
	 * @return the real extents of the pool, free or in use
	 */
	public long getNumExtents();

	/**
	 * @return the real extents the volumes of the pool use
	 */
	public long getVolumeExtents();

	/**
	 * @return the real extents of the pool's space-efficient repository
	 */
	public long getRepositoryExtents();

	/**
	 * @return the virtual capacity of the pool's space-efficient storage, in 512-byte blocks
	 */
	public long getVirtualCapacity();
}
