package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 * Version 3 of the detailed information of the query 53 response: the real and virtual capacity
 * of one extent pool. Big-endian: 0-1 pool ID, 2-3 reserved, then 4-byte sizes in extents in the
 * order of the getters: the pool, the real capacity of standard volumes, consumed by extent space
 * efficient volumes, the repository, consumed by virtual ranks, in preparation, allocated to
 * source and to target relationships; then the virtual capacity, configured for extent and for
 * track space efficient volumes, in preparation, allocated, reserved and available.
 */
public class NIMcQuery53ResponseDetailedInfoVer3 implements NIMcQuery53ResponseDetailedInfo {

	/**
	 * Pool ID and reserved bytes (4) plus fifteen 4-byte sizes: 4 + 60 = 64.
	 */
	static final int SIZE = 4 + 4 * 15;

	private final boolean infoIsValid;

	private final int poolID;

	/**
	 * All 0 for a pool that could not be read; only toString shows that such info is not valid.
	 */
	private final long[] sizes = new long[15];

	/**
	 * Makes the information of a pool that could not be read.
	 */
	public NIMcQuery53ResponseDetailedInfoVer3(int poolID) {
		this.infoIsValid = false;
		this.poolID = poolID;
	}

	private NIMcQuery53ResponseDetailedInfoVer3(NIResponseData data, int at) {
		this.infoIsValid = true;
		// Bytes 2-3 are reserved and are not read.
		this.poolID = data.getIntValueFromByteArray(at, 2);
		for (int i = 0; i < sizes.length; i++) {
			// Masked into a long so sizes from 2^31 extents up stay positive, e.g. 0xFFFFFFFF
			// reads as 4294967295.
			sizes[i] = 0xFFFFFFFFL & data.getIntValueFromByteArray(at + 4 + 4 * i, 4);
		}
	}

	/**
	 * @return the detailed information of the response, or null when it has none
	 */
	public static NIMcQuery53ResponseDetailedInfoVer3 extractDetailedInfo(NIResponseData data) {
		// Null when the detail offset falls inside the header, or when SIZE bytes from it run past
		// the stated data length.
		int at = NIMcQuery53ResponseHeader.getIndexToDetailedInfo(data, SIZE);
		return at < 0 ? null : new NIMcQuery53ResponseDetailedInfoVer3(data, at);
	}

	public int getExtentPoolID() {
		return poolID;
	}

	public long getSizeOfExtentPool() {
		return sizes[0];
	}

	public long getStdVolsCapConfigured() {
		return sizes[1];
	}

	public long getRealCapConsumedForESE() {
		return sizes[2];
	}

	public long getSizeOfRepository() {
		return sizes[3];
	}

	public long getRealCapConsumedForVR() {
		return sizes[4];
	}

	public long getRealCapInPreparationPhase() {
		return sizes[5];
	}

	public long getAllocatedRealCapForSrcDer() {
		return sizes[6];
	}

	public long getAllocatedRealCapForTgtDer() {
		return sizes[7];
	}

	/**
	 * Index 8 starts the virtual capacity sizes; 0 to 7 are real capacity.
	 */
	public long getSizeOfVirCap() {
		return sizes[8];
	}

	public long getEseVolsVirCapConfigured() {
		return sizes[9];
	}

	public long getTseVolsVirCapConfigured() {
		return sizes[10];
	}

	public long getVirCapInPreparationPhase() {
		return sizes[11];
	}

	public long getAllocatedVirtualCapacity() {
		return sizes[12];
	}

	public long getReservedVirtualCapacity() {
		return sizes[13];
	}

	public long getAvailableVirtualCapacity() {
		return sizes[14];
	}

	public String toString() {
		if (!infoIsValid) {
			return "NIMcQuery53ResponseDetailedInfoVer3: [poolID: " + poolID + ", info is not valid]";
		}
		return "NIMcQuery53ResponseDetailedInfoVer3: [poolID: " + poolID + ", "
				+ "sizeOfExtentPool: " + sizes[0] + ", "
				+ "stdVolsCapConfigured: " + sizes[1] + ", "
				+ "realCapConsumedForESE: " + sizes[2] + ", "
				+ "sizeOfRepository: " + sizes[3] + ", "
				+ "realCapConsumedForVR: " + sizes[4] + ", "
				+ "realCapInPreparationPhase: " + sizes[5] + ", "
				+ "allocatedRealCapForSrcDer: " + sizes[6] + ", "
				+ "allocatedRealCapForTgtDer: " + sizes[7] + ", "
				+ "sizeOfVirCap: " + sizes[8] + ", "
				+ "eseVolsVirCapConfigured: " + sizes[9] + ", "
				+ "tseVolsVirCapConfigured: " + sizes[10] + ", "
				+ "virCapInPreparationPhase: " + sizes[11] + ", "
				+ "allocatedVirtualCapacity: " + sizes[12] + ", "
				+ "reservedVirtualCapacity: " + sizes[13] + ", "
				+ "availableVirtualCapacity: " + sizes[14] + "]";
	}
}
