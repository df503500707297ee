package com.ibm.storage.ess.ni.ca.sestg;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import java.io.Serializable;

/**
 * Space-efficient storage of an extent pool: its repository and the virtual capacity on it.
 */
public class NISefcStorage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final NIExtentPoolID extentPoolID;

	private final long repositoryCapacity;

	private long virtualCapacityRequested;

	/**
	 * @param repositoryCapacity real capacity of the repository, in 512-byte blocks
	 * @param virtualCapacityRequested virtual capacity the space-efficient volumes may use, in 512-byte blocks
	 */
	public NISefcStorage(NIExtentPoolID extentPoolID, long repositoryCapacity, long virtualCapacityRequested) {
		this.extentPoolID = extentPoolID;
		this.repositoryCapacity = repositoryCapacity;
		this.virtualCapacityRequested = virtualCapacityRequested;
	}

	public NIExtentPoolID getExtentPoolID() {
		return extentPoolID;
	}

	public long getRepositoryCapacity() {
		return repositoryCapacity;
	}

	public long getVirtualCapacityRequested() {
		return virtualCapacityRequested;
	}

	public void setVirtualCapacityRequested(long virtualCapacityRequested) {
		this.virtualCapacityRequested = virtualCapacityRequested;
	}

	public String toString() {
		return "NISefcStorage: [extentPool = " + extentPoolID + ", repositoryCapacity = " + repositoryCapacity
				+ ", virtualCapacityRequested = " + virtualCapacityRequested + "]";
	}
}
