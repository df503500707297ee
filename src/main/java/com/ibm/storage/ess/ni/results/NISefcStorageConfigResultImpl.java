package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

import java.util.List;

/**
 * Outcome of a space-efficient storage change of an extent pool; the resource is the pool.
 */
public class NISefcStorageConfigResultImpl extends NIConfigResultImpl implements NISefcStorageConfigResult {

	private static final long serialVersionUID = 1L;

	private NIAuxVolumeID ravId;

	private List vravIds;

	/**
	 * Used for a failed change: rav and vravs stay null.
	 */
	public NISefcStorageConfigResultImpl(NIExtentPoolID extentPoolID, boolean successful, long code) {
		super(extentPoolID, successful, code);
	}

	/**
	 * @param ravId the repository auxiliary volume of the pool, or null
	 * @param vravIds the identifiers of its virtual rank auxiliary volumes, or null
	 */
	public NISefcStorageConfigResultImpl(boolean successful, long code, NIExtentPoolID extentPoolID, NIAuxVolumeID ravId, List vravIds) {
		super(extentPoolID, successful, code);
		this.ravId = ravId;
		this.vravIds = vravIds;
	}

	/**
	 * Both constructors pass an NIExtentPoolID as the resource, so this cast holds.
	 */
	public NIExtentPoolID getExtentPoolId() {
		return (NIExtentPoolID) getResourceID();
	}

	public String toString() {
		return "NISefcStorageConfigResult: [extentPool = " + getResourceID() + ", rav = " + ravId + ", vravs = " + vravIds
				+ ", successful = " + isSuccessful() + ", code = " + getCode() + "]";
	}
}
