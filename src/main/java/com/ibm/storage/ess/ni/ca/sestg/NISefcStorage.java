package com.ibm.storage.ess.ni.ca.sestg;

import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Space-efficient storage of an extent pool: its repository and the virtual capacity on it. As a
 * request it names the capacities wanted; as the server reports it, it also tells the repository
 * (RAV) and virtual rank (VRAV) auxiliary volumes that make it up and their state.
 */
public class NISefcStorage implements Serializable {

	/**
	 * Kept fixed so serialized storage stays readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private final NIExtentPoolID extentPoolID;

	private final long repositoryCapacity;

	/**
	 * Not final, unlike repositoryCapacity; the request constructor starts it equal to
	 * repositoryCapacity.
	 */
	private long repositoryCapacityRequested;

	private long virtualCapacityRequested;

	private long virtualCapacity;

	private NIExtentType extentType;

	private long usedSpace;

	private long repositoryUsedSpace;

	/**
	 * -1 means no threshold; requests keep it, since no shown request sets a threshold.
	 */
	private int repositoryThreshold = -1;

	private int repositoryConfigStatus;

	private int dataState;

	private int configState;

	/**
	 * The server constructor replaces this list with the one it is given, without copying.
	 */
	private List vravIds = new ArrayList();

	private NIAuxVolumeID ravId;

	/** which of threshold, repository capacity and virtual capacity a request sets */
	private final boolean[] modifyMap = new boolean[3];

	/**
	 * A request for the given capacities.
	 *
	 * @param repositoryCapacity real capacity of the repository, in 512-byte blocks
	 * @param virtualCapacityRequested virtual capacity the space-efficient volumes may use, in 512-byte blocks
	 */
	public NISefcStorage(NIExtentPoolID extentPoolID, long repositoryCapacity, long virtualCapacityRequested) {
		this.extentPoolID = extentPoolID;
		this.repositoryCapacity = repositoryCapacity;
		this.repositoryCapacityRequested = repositoryCapacity;
		this.virtualCapacityRequested = virtualCapacityRequested;
		// Index 0, the threshold, stays false for every shown request.
		modifyMap[1] = true;
		modifyMap[2] = true;
	}

	/**
	 * A request for virtual capacity alone.
	 */
	public NISefcStorage(NIExtentPoolID extentPoolID, long virtualCapacityRequested) {
		this(extentPoolID, 0, virtualCapacityRequested);
		// Clears the repository flag, so the 0 passed above is marked as not set.
		modifyMap[1] = false;
	}

	/**
	 * The space-efficient storage of a pool as the server finds it.
	 *
	 * @param repositoryCapacity the usable capacity of the repository
	 * @param repositoryUsedSpace -1 when not known
	 */
	public NISefcStorage(NIExtentPoolID extentPoolID, long repositoryCapacity, long virtualCapacity, NIExtentType extentType,
			long usedSpace, long repositoryUsedSpace, int repositoryThreshold, int repositoryConfigStatus, int dataState,
			int configState, List vravIds, NIAuxVolumeID ravId, long repositoryCapacityRequested, long virtualCapacityRequested) {
		// Leaves every modifyMap entry false, so server state is never marked as a change.
		this.extentPoolID = extentPoolID;
		this.repositoryCapacity = repositoryCapacity;
		this.virtualCapacity = virtualCapacity;
		this.extentType = extentType;
		this.usedSpace = usedSpace;
		this.repositoryUsedSpace = repositoryUsedSpace;
		this.repositoryThreshold = repositoryThreshold;
		this.repositoryConfigStatus = repositoryConfigStatus;
		this.dataState = dataState;
		this.configState = configState;
		this.vravIds = vravIds;
		this.ravId = ravId;
		this.repositoryCapacityRequested = repositoryCapacityRequested;
		this.virtualCapacityRequested = virtualCapacityRequested;
	}

	public NIExtentPoolID getExtentPoolID() {
		return extentPoolID;
	}

	/**
	 * Same field as getExtentPoolID; both names are kept for callers.
	 */
	public NIExtentPoolID getExtentPoolId() {
		return extentPoolID;
	}

	public long getRepositoryCapacity() {
		return repositoryCapacity;
	}

	public long getRepositoryCapacityRequested() {
		return repositoryCapacityRequested;
	}

	public long getVirtualCapacityRequested() {
		return virtualCapacityRequested;
	}

	public void setVirtualCapacityRequested(long virtualCapacityRequested) {
		this.virtualCapacityRequested = virtualCapacityRequested;
		// Marks the virtual capacity as set, even for storage built from server state.
		modifyMap[2] = true;
	}

	/**
	 * @return the percentage of the repository in use at which a warning is given, -1 for none
	 */
	public int getRepositoryThreshold() {
		return repositoryThreshold;
	}

	public int getConfigState() {
		return configState;
	}

	/**
	 * @return the identifiers of the virtual rank auxiliary volumes
	 */
	public List getVravIds() {
		// The list itself, so changes by a caller show here.
		return vravIds;
	}

	/**
	 * @return the repository auxiliary volume, or null
	 */
	public NIAuxVolumeID getRavId() {
		return ravId;
	}

	/**
	 * @return for the threshold (0), the repository capacity (1) and the virtual capacity (2)
	 *         whether this request sets it
	 */
	public boolean[] getModifyMap() {
		// The array itself; writes by a caller change what this request sets.
		return modifyMap;
	}

	public String toString() {
		return "NISefcStorage: [extentPool = " + extentPoolID + ", repositoryCapacity = " + repositoryCapacity
				+ ", virtualCapacity = " + virtualCapacity + ", extentType = " + extentType + ", usedSpace = " + usedSpace
				+ ", repositoryUsedSpace = " + repositoryUsedSpace + ", repositoryThreshold = " + repositoryThreshold
				+ ", repositoryConfigStatus = " + repositoryConfigStatus + ", dataState = " + dataState + ", configState = "
				+ configState + ", rav = " + ravId + ", vravs = " + vravIds + ", repositoryCapacityRequested = "
				+ repositoryCapacityRequested + ", virtualCapacityRequested = " + virtualCapacityRequested + "]";
	}
}
