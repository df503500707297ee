/*
 * Holds, as an immutable value, the extent summary of one auxiliary volume: its resource id, its
 * extent pool and how many extents it spans, with the success flag and code passed to the
 * superclass constructor.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentSummaryAuxVolResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * Extent summary of an auxiliary volume; the resource is the auxiliary volume.
 */
public class NIExtentSummaryAuxVolResultImpl extends NIResultImpl implements NIExtentSummaryAuxVolResult {

	private static final long serialVersionUID = 1L;

	private final NIResourceID resourceID;

	private final NIExtentPoolID extentPool;

	private final long numExtents;

	public NIExtentSummaryAuxVolResultImpl(NIResourceID resourceID, boolean successful, long code, NIExtentPoolID extentPool, long numExtents) {
		super(successful, code);
		this.resourceID = resourceID;
		this.extentPool = extentPool;
		this.numExtents = numExtents;
	}

	public NIResourceID getResourceID() {
		return resourceID;
	}

	public String toString() {
		// Unlike the summary of a plain volume, this text also prints the success flag, read back
		// through the superclass.
		return "NIExtentSummaryAuxVolResult: [resource = " + resourceID + ", extentPool = " + extentPool + ", numExtents = " + numExtents + ", successful = " + isSuccessful() + ", code = " + getCode() + "]";
	}
}
