package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * Extent descriptors of an extent pool.
 */
public class NIExtentDescriptorsResultImpl extends NIResultImpl implements NIExtentDescriptorsResult {

	private static final long serialVersionUID = 1L;

	private final NIExtentPoolID extentPoolID;

	private final long numExtents;

	private final long volumeExtents;

	private final long repositoryExtents;

	private final long virtualCapacity;

	public NIExtentDescriptorsResultImpl(NIExtentPoolID extentPoolID, long numExtents, long volumeExtents,
			long repositoryExtents, long virtualCapacity, boolean successful, long code) {
		super(successful, code);
		this.extentPoolID = extentPoolID;
		this.numExtents = numExtents;
		this.volumeExtents = volumeExtents;
		this.repositoryExtents = repositoryExtents;
		this.virtualCapacity = virtualCapacity;
	}

	public NIExtentPoolID getExtentPoolID() {
		return extentPoolID;
	}

	public String toString() {
		return "NIExtentDescriptorsResult: [extentPool = " + extentPoolID + ", extents = " + numExtents
				+ ", volumeExtents = " + volumeExtents + ", repositoryExtents = " + repositoryExtents
				+ ", virtualCapacity = " + virtualCapacity + ", code = " + getCode() + "]";
	}
}
