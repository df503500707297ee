package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * The space-efficient repository of an extent pool with its sizes and the space allocated in it.
 */
public interface NIQueryExtentPoolRepositoryAllocResult extends NIResult {

	/**
	 * Pool whose repository was queried; its allocated space comes as an int count of extents.
	 */
	public NIExtentPoolID getExtentPoolID();


	/**
	 * @return the space allocated in the repository of the pool, in extents
	 */
	public int getAllocatedSpaceForExtentPoolRepository();
}
