package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * Extents still free in an extent pool.
 */
public class NIExtentAvailabilityResultImpl extends NIResultImpl implements NIExtentAvailabilityResult {

	private static final long serialVersionUID = 1L;

	private final NIExtentPoolID extentPoolID;

	private final int numAvailableExtents;

	public NIExtentAvailabilityResultImpl(NIExtentPoolID extentPoolID, int numAvailableExtents, boolean successful,
			long code) {
		super(successful, code);
		this.extentPoolID = extentPoolID;
		this.numAvailableExtents = numAvailableExtents;
	}

	public NIExtentPoolID getExtentPoolID() {
		return extentPoolID;
	}

	public int getNumAvailableExtents() {
		return numAvailableExtents;
	}

	public String toString() {
		return "NIExtentAvailabilityResult: [extentPool = " + extentPoolID + ", availableExtents = "
				+ numAvailableExtents + ", code = " + getCode() + "]";
	}
}
