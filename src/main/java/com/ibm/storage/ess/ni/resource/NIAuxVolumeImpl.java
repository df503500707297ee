/*
 * Holds one auxiliary volume's settings and state as reported, with a getter for each. Only the
 * requested capacity and the logical track threshold can change. Their setters record their own
 * names through addChangedMethod in the base class, so a later modify can tell which of the two
 * were set. Every other field is final and fixed by the constructor.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

/**
 * An auxiliary volume of the space-efficient storage of an extent pool.
 */
public class NIAuxVolumeImpl extends NIResourceImpl implements NIAuxVolume {

	private static final long serialVersionUID = 1L;

	private final NIAuxVolumeID id;

	private final String userName;

	private final NIExtentPoolID extentPool;

	private final NIAuxVolumeType type;

	/**
	 * This is not final, unlike the other capacities, because setCapacityRequested may change it.
	 */
	private long capacityRequested;

	private final long capacityUsable;

	private final long capacityAllocated;

	/**
	 * This is not final, because setLogicalTrackThreshold may change it.
	 */
	private int logicalTrackThreshold;

	private final int logicalTrackStatus;

	private final int configState;

	private final int dataState;

	public NIAuxVolumeImpl(NIAuxVolumeID id, String userName, NIExtentPoolID extentPool, NIAuxVolumeType type, long capacityRequested,
			long capacityUsable, long capacityAllocated, int logicalTrackThreshold, int logicalTrackStatus, int configState, int dataState) {
		this.id = id;
		this.userName = userName;
		this.extentPool = extentPool;
		this.type = type;
		this.capacityRequested = capacityRequested;
		this.capacityUsable = capacityUsable;
		this.capacityAllocated = capacityAllocated;
		this.logicalTrackThreshold = logicalTrackThreshold;
		this.logicalTrackStatus = logicalTrackStatus;
		this.configState = configState;
		this.dataState = dataState;
	}

	public NIResourceID getID() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public NIAuxVolumeType getAuxVolumeType() {
		return type;
	}

	public NIExtentPoolID getExtentPool() {
		return extentPool;
	}

	public long getCapacityRequested() {
		return capacityRequested;
	}

	public void setCapacityRequested(long capacity) {
		// The name is recorded only once, however often the setter runs, because the base class
		// skips a name it already holds.
		addChangedMethod("setCapacityRequested");
		this.capacityRequested = capacity;
	}

	public long getCapacityUsable() {
		return capacityUsable;
	}

	public long getCapacityAllocated() {
		return capacityAllocated;
	}

	public int getLogicalTrackThreshold() {
		return logicalTrackThreshold;
	}

	public void setLogicalTrackThreshold(int threshold) {
		// This records under the setter's own name, the same way setCapacityRequested does.
		addChangedMethod("setLogicalTrackThreshold");
		this.logicalTrackThreshold = threshold;
	}

	public int getLogicalTrackStatus() {
		return logicalTrackStatus;
	}

	public int getConfigState() {
		return configState;
	}

	public int getDataState() {
		return dataState;
	}

	public String toString() {
		// This leaves out logicalTrackStatus and dataState, and prints logicalTrackThreshold under
		// the shorter label threshold.
		return "NIAuxVolume: [id = " + id + ", userName = " + userName + ", extentPool = " + extentPool + ", type = " + type
				+ ", capacityRequested = " + capacityRequested + ", capacityUsable = " + capacityUsable + ", capacityAllocated = "
				+ capacityAllocated + ", threshold = " + logicalTrackThreshold + ", configState = " + configState + "]";
	}
}
