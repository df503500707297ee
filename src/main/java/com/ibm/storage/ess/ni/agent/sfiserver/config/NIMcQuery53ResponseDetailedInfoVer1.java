package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 * Version 1 of the detailed information of the query 53 response: the repository allocation of
 * one extent pool. Big-endian: 0-1 pool ID, 2-3 flags, then 4-byte sizes in extents: the pool,
 * the space allocated in it, the repository, the space allocated in the repository and the space
 * guaranteed in the repository.
 */
public class NIMcQuery53ResponseDetailedInfoVer1 implements NIMcQuery53ResponseDetailedInfo {

	/**
	 * Pool ID and flags (4 bytes) plus five 4-byte sizes: 4 + 5 * 4 = 24.
	 */
	static final int SIZE = 24;

	/**
	 * The three flags are the top bits of the 2-byte flags field.
	 */
	private static final int REP_CAP_NOT_AVAILABLE_BIT = 0x8000;

	private static final int REP_AT_WARNING_PERCENTAGE_BIT = 0x4000;

	private static final int NO_AVAILABLE_REP_CAP_BIT = 0x2000;

	private final boolean infoIsValid;

	private final int poolID;

	/**
	 * Stays 0 for a pool that could not be read, so every flag reads false; the sizes stay 0 too.
	 */
	private int flags;

	private long[] sizes = new long[5];

	/**
	 * Makes the information of a pool that could not be read.
	 */
	public NIMcQuery53ResponseDetailedInfoVer1(int poolID) {
		this.infoIsValid = false;
		this.poolID = poolID;
	}

	/**
	 * Package-private so that Ver2 reads through it.
	 */
	NIMcQuery53ResponseDetailedInfoVer1(NIResponseData data, int at) {
		this.infoIsValid = true;
		this.poolID = data.getIntValueFromByteArray(at, 2);
		this.flags = data.getIntValueFromByteArray(at + 2, 2);
		for (int i = 0; i < sizes.length; i++) {
			// Masked into a long so sizes from 2^31 extents up stay positive, e.g. 0x80000000
			// reads as 2147483648.
			sizes[i] = 0xFFFFFFFFL & data.getIntValueFromByteArray(at + 4 + 4 * i, 4);
		}
	}

	/**
	 * @return the detailed information of the response, or null when it has none
	 */
	public static NIMcQuery53ResponseDetailedInfoVer1 extractDetailedInfo(NIResponseData data) {
		// -1 when the header has no detail offset, or the stated data length has no room for SIZE
		// bytes at it.
		int at = NIMcQuery53ResponseHeader.getIndexToDetailedInfo(data, SIZE);
		return at < 0 ? null : new NIMcQuery53ResponseDetailedInfoVer1(data, at);
	}

	public int getExtentPoolID() {
		return poolID;
	}

	public long getSizeOfExtentPool() {
		return sizes[0];
	}

	public long getSpaceAllocatedInExtentPool() {
		return sizes[1];
	}

	public long getSizeOfRepository() {
		return sizes[2];
	}

	public long getSpaceAllocatedInRepository() {
		return sizes[3];
	}

	public long getGuaranteedSpaceInRepository() {
		return sizes[4];
	}

	public boolean IsRepCapNotAvailable() {
		return (flags & REP_CAP_NOT_AVAILABLE_BIT) != 0;
	}

	public boolean IsRepAtWarningPercentage() {
		return (flags & REP_AT_WARNING_PERCENTAGE_BIT) != 0;
	}

	public boolean noAvailableRepCap() {
		return (flags & NO_AVAILABLE_REP_CAP_BIT) != 0;
	}

	public String toString() {
		if (!infoIsValid) {
			return getClass().getSimpleName() + ": [poolID: " + poolID + ", info is not valid]";
		}
		return getClass().getSimpleName() + ": [poolID: " + poolID + ", flags: 0x" + Integer.toHexString(flags)
				+ ", sizeOfExtentPool: " + sizes[0] + ", spaceAllocatedInExtentPool: " + sizes[1]
				+ ", sizeOfRepository: " + sizes[2] + ", spaceAllocatedInRepository: " + sizes[3]
				+ ", guaranteedSpaceInRepository: " + sizes[4] + "]";
	}
}
