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

	/**
	 * The availability as a pool's query action answers it, in MB (an extent holds 1024 MB); of
	 * the figures only the free space is kept, as the extents available.
	 */
	public NIExtentAvailabilityResultImpl(boolean successful, long code, NIExtentPoolID extentPoolID, boolean limitsAreUsed,
			int freeMb, int usedMb, int percentFull, float threshold, float limit, int freeDataMb, int freeRelocatableDataMb,
			int freeRepMb, int freeRepAddMb, int freeRepUseableMb, boolean limitsAreUsedRep, int freeRepTotalMb, int usedRepMb,
			int percentFullRep, float thresholdRep, float limitRep, int freeReleaseDataMb, int freeReleaseRelocatableDataMb,
			int freeVirtualMb, int freeVirtualAddMb, int freeVirtualUseableMb, int freeVirtualTotalMb, boolean queryFailed) {
		// Truncates to whole extents: 5,000 MB gives 4 extents and 1,023 MB gives 0. Every other
		// figure, and queryFailed, is dropped.
		this(extentPoolID, freeMb / 1024, successful, code);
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
