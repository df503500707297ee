package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * An extent pool: its id, name, extent type, volumes and extents.
 */
public class NIExtentPoolImpl extends NIResourceImpl implements NIExtentPool {

	private static final long serialVersionUID = 1L;

	private final NIExtentPoolID id;

	private final String userName;

	private final NIExtentType extentType;

	private final int numVolumes;

	private final long numExtents;

	public NIExtentPoolImpl(NIExtentPoolID id, String userName, NIExtentType extentType, int numVolumes,
			long numExtents) {
		this.id = id;
		this.userName = userName;
		this.extentType = extentType;
		this.numVolumes = numVolumes;
		this.numExtents = numExtents;
	}

	public NIResourceID getID() {
		return id;
	}

	public NIExtentType getExtentType() {
		return extentType;
	}

	public int getNumVolumes() {
		return numVolumes;
	}

	public long getNumExtents() {
		return numExtents;
	}

	public String toString() {
		return "NIExtentPool: [id = " + id + ", userName = " + userName + ", extentType = " + extentType
				+ ", volumes = " + numVolumes + ", extents = " + numExtents + "]";
	}
}
