/*
 * Reports one volume's space-efficient settings, with the identifier kept by the config base
 * class. Only the long constructor fills the detail fields. The short one leaves them at Java
 * defaults: a null pool, zero numbers and false flags. toString prints either a failure line or a
 * detail line, chosen by the success flag.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * Outcome of a space efficient volume query: the volume's pool, the space allocated to it, the
 * size of the repository, its kind (0 standard, 1 track, 2 extent space efficient) and its
 * capacity.
 */
public class NIQuerySpaceEfficientVolumeResultImpl extends NIConfigResultImpl implements NIQuerySpaceEfficientVolumeResult {

	private static final long serialVersionUID = 1L;

	private NIExtentPoolID extentPool;

	private int spaceAllocated;

	private int repositorySize;

	private int volumeType;

	private boolean spaceEfficient;

	/**
	 * When this is set, toString prints "not available" in place of spaceAllocated, so the
	 * allocated number is ignored.
	 */
	private boolean allocationNotAvailable;

	private int capacity;

	public NIQuerySpaceEfficientVolumeResultImpl(NIVolumeID id, boolean successful, long code) {
		super(id, successful, code);
	}

	public NIQuerySpaceEfficientVolumeResultImpl(NIVolumeID id, boolean successful, long code,
			NIExtentPoolID extentPool, NIVolumeID volume, int spaceAllocated, int repositorySize, int volumeType,
			boolean spaceEfficient, boolean allocationNotAvailable, int capacity) {
		super(id, successful, code);
		this.extentPool = extentPool;
		this.spaceAllocated = spaceAllocated;
		this.repositorySize = repositorySize;
		this.volumeType = volumeType;
		this.spaceEfficient = spaceEfficient;
		this.allocationNotAvailable = allocationNotAvailable;
		this.capacity = capacity;
	}

	public String toString() {
		if (!isSuccessful()) {
			// getCode narrows the code to int before hex formatting, so code 0x1F prints 0x1f and
			// an int of -1 prints 0xffffffff.
			return getResourceID() + ": failed with code 0x" + Integer.toHexString(getCode());
		}
		return getResourceID() + ": pool " + extentPool + ", type " + volumeType + (spaceEfficient ? " (space efficient)" : "")
				+ ", allocated " + (allocationNotAvailable ? "not available" : String.valueOf(spaceAllocated))
				+ ", repository " + repositorySize + ", capacity " + capacity;
	}
}
