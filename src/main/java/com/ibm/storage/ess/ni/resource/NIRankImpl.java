/*
 * Holds one rank's configuration as reported: its arrays, extent type and pool, RAID type, array
 * counts, track, strip, stride and segment sizes, states, segment count, encryption group and
 * saturation. Every field except errorCode is final and set by the constructor; errorCode stays 0
 * until setErrorCode runs. Several fields have no getter here and show up only in toString. No
 * setter calls addChangedMethod, so a rank records no changed setters.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

import java.util.Arrays;

/**
 * A rank, its arrays, extent pool and extents.
 */
public class NIRankImpl extends NIResourceImpl implements NIRank {

	private static final long serialVersionUID = 1L;

	private final NIRankID id;
	/**
	 * The array is stored as passed, and getArrays returns that same array, so writes to it by any
	 * holder show in this rank.
	 */
	private final NIArrayID[] arrays;
	private final NIExtentType extentType;
	private final NIExtentPoolID extentPool;
	private final String serialNumber;
	private final int rankGroup;
	private final NIRaidType raidType;
	private final long numberWideArrays;
	private final long numberNarrowArrays;
	private final long trackSize;
	private final long stripSize;
	private final long strideSize;
	private final long segmentSize;
	private final int dataState;
	private final int configurationState;
	private final long numberOfSegments;
	private final NIEncryptionGroupID encryptionGroup;
	private final int rankSaturation;
	/**
	 * This is not a constructor argument, so it is 0 until setErrorCode stores a value.
	 */
	private long errorCode;

	/**
	 * @param extentPool the pool the rank is assigned to, or null
	 */
	public NIRankImpl(NIRankID id, NIArrayID[] arrays, NIExtentType extentType, NIExtentPoolID extentPool, String serialNumber,
			int rankGroup, NIRaidType raidType, long numberWideArrays, long numberNarrowArrays, long trackSize, long stripSize,
			long strideSize, long segmentSize, int dataState, int configurationState, long numberOfSegments,
			NIEncryptionGroupID encryptionGroup, int rankSaturation) {
		this.id = id;
		this.arrays = arrays;
		this.extentType = extentType;
		this.extentPool = extentPool;
		this.serialNumber = serialNumber;
		this.rankGroup = rankGroup;
		this.raidType = raidType;
		this.numberWideArrays = numberWideArrays;
		this.numberNarrowArrays = numberNarrowArrays;
		this.trackSize = trackSize;
		this.stripSize = stripSize;
		this.strideSize = strideSize;
		this.segmentSize = segmentSize;
		this.dataState = dataState;
		this.configurationState = configurationState;
		this.numberOfSegments = numberOfSegments;
		this.encryptionGroup = encryptionGroup;
		this.rankSaturation = rankSaturation;
	}

	public NIResourceID getID() {
		return id;
	}

	public NIArrayID[] getArrays() {
		return arrays;
	}

	public NIExtentType getExtentType() {
		return extentType;
	}

	public NIEncryptionGroupID getEncryptionGroupID() {
		return encryptionGroup;
	}

	public int getConfigurationState() {
		return configurationState;
	}

	public int getRankSaturation() {
		return rankSaturation;
	}

	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	public String toString() {
		// The arrays are printed through Arrays.asList as [a, b], and the four sizes print
		// slash-joined in the order track, strip, stride, segment. errorCode prints in lowercase
		// hex, so 255 shows as ff and -1 as ffffffffffffffff.
		return "NIRank: [id = " + id + ", arrays = " + Arrays.asList(arrays) + ", extentType = " + extentType + ", extentPool = "
				+ extentPool + ", serialNumber = " + serialNumber + ", rankGroup = " + rankGroup + ", raidType = " + raidType
				+ ", arrays wide/narrow = " + numberWideArrays + "/" + numberNarrowArrays + ", track/strip/stride/segment size = "
				+ trackSize + "/" + stripSize + "/" + strideSize + "/" + segmentSize + ", dataState = " + dataState
				+ ", configurationState = " + configurationState + ", segments = " + numberOfSegments + ", encryptionGroup = "
				+ encryptionGroup + ", saturation = " + rankSaturation + ", errorCode = " + Long.toHexString(errorCode) + "]";
	}
}
