/*
 * Records a virtual rank as the server reports it: all fields but the error code are final and set
 * by the constructor, only the id has a getter, and toString renders every field for diagnostics.
 * The error code is the one mutable field and the only one set after construction.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * A virtual rank: the virtual extents an auxiliary volume of an extent pool provides.
 */
public class NIVirtualRankImpl extends NIResourceImpl implements NIResource {

	private static final long serialVersionUID = 1L;

	private final NIVirtualRankID id;
	private final NIExtentType extentType;
	private final NIExtentPoolID extentPool;
	private final int rankGroup;
	private final long trackSize;
	private final long segmentSize;
	private final int dataState;
	private final int configurationState;
	private final long numberVirtualSegments;
	private final NIAuxVolumeID auxVolume;
	/**
	 * Not set by the constructor, so it stays 0 until setErrorCode is called.
	 */
	private long errorCode;

	public NIVirtualRankImpl(NIVirtualRankID id, NIExtentType extentType, NIExtentPoolID extentPool, int rankGroup, long trackSize,
			long segmentSize, int dataState, int configurationState, long numberVirtualSegments, NIAuxVolumeID auxVolume) {
		this.id = id;
		this.extentType = extentType;
		this.extentPool = extentPool;
		this.rankGroup = rankGroup;
		this.trackSize = trackSize;
		this.segmentSize = segmentSize;
		this.dataState = dataState;
		this.configurationState = configurationState;
		this.numberVirtualSegments = numberVirtualSegments;
		this.auxVolume = auxVolume;
	}

	public NIResourceID getID() {
		return id;
	}

	/**
	 * Stores the code as given, with no range check and no addChangedMethod call.
	 */
	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	public String toString() {
		// Long.toHexString prints the code as unsigned hex with no 0x prefix, so 255 shows as ff
		// and -1 as ffffffffffffffff.
		return "NIVirtualRank: [id = " + id + ", extentType = " + extentType + ", extentPool = " + extentPool + ", rankGroup = "
				+ rankGroup + ", track/segment size = " + trackSize + "/" + segmentSize + ", dataState = " + dataState
				+ ", configurationState = " + configurationState + ", virtualSegments = " + numberVirtualSegments
				+ ", auxVolume = " + auxVolume + ", errorCode = " + Long.toHexString(errorCode) + "]";
	}
}
