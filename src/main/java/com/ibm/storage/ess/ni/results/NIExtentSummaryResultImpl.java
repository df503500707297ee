/*
 * Holds an immutable extent summary of one volume: the volume, the extent pool it draws from and
 * its extent count, which the constructor fixes and the getters return unchanged, while success
 * and code go to the superclass.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * Extent summary of a volume.
 */
public class NIExtentSummaryResultImpl extends NIResultImpl implements NIExtentSummaryResult {

	private static final long serialVersionUID = 1L;

	private final NIVolumeID volumeID;

	private final NIExtentPoolID extentPoolID;

	private final long numExtents;

	public NIExtentSummaryResultImpl(NIVolumeID volumeID, NIExtentPoolID extentPoolID, long numExtents,
			boolean successful, long code) {
		super(successful, code);
		this.volumeID = volumeID;
		this.extentPoolID = extentPoolID;
		this.numExtents = numExtents;
	}

	public NIVolumeID getVolumeID() {
		return volumeID;
	}

	public NIExtentPoolID getExtentPoolID() {
		return extentPoolID;
	}

	public long getNumExtents() {
		return numExtents;
	}

	public String toString() {
		// The success flag is left out of this text, so the code is the only outcome it shows.
		return "NIExtentSummaryResult: [volume = " + volumeID + ", extentPool = " + extentPoolID + ", extents = "
				+ numExtents + ", code = " + getCode() + "]";
	}
}
