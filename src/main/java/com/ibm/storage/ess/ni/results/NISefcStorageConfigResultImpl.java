package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * Outcome of a space-efficient storage change of an extent pool; the resource is the pool.
 */
public class NISefcStorageConfigResultImpl extends NIConfigResultImpl implements NISefcStorageConfigResult {

	private static final long serialVersionUID = 1L;

	public NISefcStorageConfigResultImpl(NIExtentPoolID extentPoolID, boolean successful, long code) {
		super(extentPoolID, successful, code);
	}

	public NIExtentPoolID getExtentPoolId() {
		return (NIExtentPoolID) getResourceID();
	}
}
