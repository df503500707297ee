package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * Outcome of a space-efficient storage change of an extent pool.
 */
public interface NISefcStorageConfigResult extends NIConfigResult {

	/**
	 * The extent pool whose space-efficient storage the change was for.
	 */
	public NIExtentPoolID getExtentPoolId();
}
