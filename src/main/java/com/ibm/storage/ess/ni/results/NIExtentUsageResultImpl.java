/*
 * Records, for one rank, how its extents split into allocated, free, unassigned and reserved,
 * along with the pool, the extent type, the unassigned rank bits and counts of volumes and
 * auxiliary volumes. Every field is final and set once by the constructor. toString is the only
 * method that reads them, so the figures are reached through its text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * How the extents of a rank are used.
 */
public class NIExtentUsageResultImpl extends NIResultImpl implements NIExtentUsageResult {

	private static final long serialVersionUID = 1L;

	private final int unassignedExtents;
	private final int allocatedExtents;
	private final int freeExtents;
	private final int reservedExtents;
	private final NIExtentPoolID extentPool;
	private final NIRankID rank;
	private final NIExtentType extentType;
	/**
	 * Kept as a raw int and printed in decimal; its bits are not split apart here.
	 */
	private final int unassignedRankBits;
	private final int numberOfVolumes;
	private final int numberOfAuxiliaryVolumes;

	public NIExtentUsageResultImpl(boolean successful, long code, int unassignedExtents, int allocatedExtents, int freeExtents,
			int reservedExtents, NIExtentPoolID extentPool, NIRankID rank, NIExtentType extentType, int unassignedRankBits,
			int numberOfVolumes, int numberOfAuxiliaryVolumes) {
		super(successful, code);
		this.unassignedExtents = unassignedExtents;
		this.allocatedExtents = allocatedExtents;
		this.freeExtents = freeExtents;
		this.reservedExtents = reservedExtents;
		this.extentPool = extentPool;
		this.rank = rank;
		this.extentType = extentType;
		this.unassignedRankBits = unassignedRankBits;
		this.numberOfVolumes = numberOfVolumes;
		this.numberOfAuxiliaryVolumes = numberOfAuxiliaryVolumes;
	}

	public String toString() {
		// Prints the four extent counts as one slash-joined group in the order
		// allocated/free/unassigned/reserved, e.g. 10/5/0/2. That order differs from the
		// constructor's, which takes unassigned, allocated, free, reserved.
		return "NIExtentUsageResult: [rank = " + rank + ", extentPool = " + extentPool + ", extentType = " + extentType
				+ ", extents allocated/free/unassigned/reserved = " + allocatedExtents + "/" + freeExtents + "/"
				+ unassignedExtents + "/" + reservedExtents + ", unassignedRankBits = " + unassignedRankBits + ", volumes = "
				+ numberOfVolumes + ", auxVolumes = " + numberOfAuxiliaryVolumes + ", code = " + getCode() + "]";
	}
}
