/*
 * Holds one extent pool's configuration and usage as reported: counts of ranks, volumes and
 * extents, real and virtual limits and thresholds, statuses and the encryption group. The short
 * constructor takes only the id, name, type, volume count and extent count, and passes zero, false
 * or null for the rest to the full constructor. Every field is final and there are no setters, so
 * a pool never records changed setters itself. toString writes everything and shows a disabled
 * limit as off.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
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

	/** The name a modify records when the extent threshold was set. */
	public static final String SET_EXTENT_THRESHOLD_METHOD_NAME = "setExtentThreshold";

	private final int rankGroup;
	private final int numRanks;
	private final int numVirtualRanks;
	private final int numAuxVolumes;
	private final long numVirtualExtents;
	private final boolean extentLimitEnabled;
	private final boolean virtualExtentLimitEnabled;
	private final float extentLimit;
	private final float virtualExtentLimit;
	private final float extentThreshold;
	private final float virtualExtentThreshold;
	private final int extentStatus;
	private final int virtualExtentStatus;
	private final NIEncryptionGroupID encryptionGroupID;

	public NIExtentPoolImpl(NIExtentPoolID id, String userName, NIExtentType extentType, int numVolumes,
			long numExtents) {
		// The full constructor takes rankGroup before extentType and userName after it, so the
		// arguments are reordered here. rankGroup, the rank counts, aux volumes and virtual
		// extents become 0, and both limits are disabled. The four percentages and both statuses
		// become 0, and the encryption group is null.
		this(id, 0, extentType, userName, 0, 0, numVolumes, 0, numExtents, 0, false, false, 0, 0, 0, 0, 0, 0, null);
	}

	public NIExtentPoolImpl(NIExtentPoolID id, int rankGroup, NIExtentType extentType, String userName, int numRanks,
			int numVirtualRanks, int numVolumes, int numAuxVolumes, long numExtents, long numVirtualExtents,
			boolean extentLimitEnabled, boolean virtualExtentLimitEnabled, float extentLimit, float virtualExtentLimit,
			float extentThreshold, float virtualExtentThreshold, int extentStatus, int virtualExtentStatus,
			NIEncryptionGroupID encryptionGroupID) {
		this.id = id;
		this.userName = userName;
		this.extentType = extentType;
		this.numVolumes = numVolumes;
		this.numExtents = numExtents;
		this.rankGroup = rankGroup;
		this.numRanks = numRanks;
		this.numVirtualRanks = numVirtualRanks;
		this.numAuxVolumes = numAuxVolumes;
		this.numVirtualExtents = numVirtualExtents;
		this.extentLimitEnabled = extentLimitEnabled;
		this.virtualExtentLimitEnabled = virtualExtentLimitEnabled;
		this.extentLimit = extentLimit;
		this.virtualExtentLimit = virtualExtentLimit;
		this.extentThreshold = extentThreshold;
		this.virtualExtentThreshold = virtualExtentThreshold;
		this.extentStatus = extentStatus;
		this.virtualExtentStatus = virtualExtentStatus;
		this.encryptionGroupID = encryptionGroupID;
	}

	public String getUserName() {
		return userName;
	}

	public int getRankGroup() {
		return rankGroup;
	}

	/**
	 * This tells whether extentLimit applies; toString shows the limit only when this is true.
	 */
	public boolean isExtentLimitEnabled() {
		return extentLimitEnabled;
	}

	public float getExtentLimit() {
		return extentLimit;
	}

	public float getExtentThreshold() {
		return extentThreshold;
	}

	public boolean isVirtualExtentLimitEnabled() {
		return virtualExtentLimitEnabled;
	}

	public float getVirtualExtentLimit() {
		return virtualExtentLimit;
	}

	public float getVirtualExtentThreshold() {
		return virtualExtentThreshold;
	}

	public NIEncryptionGroupID getEncryptionGroupID() {
		return encryptionGroupID;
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
		// With extentLimitEnabled false, the limit prints as off whatever extentLimit holds; with
		// true and a limit of 80.0, it prints as 80.0%. Thresholds always print with a % sign. The
		// two statuses print as real/virtual, so 1 and 2 show as 1/2.
		return "NIExtentPool: [id = " + id + ", userName = " + userName + ", extentType = " + extentType
				+ ", volumes = " + numVolumes + ", extents = " + numExtents + ", rankGroup = " + rankGroup + ", ranks = " + numRanks
				+ ", virtualRanks = " + numVirtualRanks + ", auxVolumes = " + numAuxVolumes + ", virtualExtents = "
				+ numVirtualExtents + ", limit = " + (extentLimitEnabled ? extentLimit + "%" : "off") + ", threshold = "
				+ extentThreshold + "%, virtual limit = " + (virtualExtentLimitEnabled ? virtualExtentLimit + "%" : "off")
				+ ", virtual threshold = " + virtualExtentThreshold + "%, status = " + extentStatus + "/" + virtualExtentStatus
				+ ", encryptionGroup = " + encryptionGroupID + "]";
	}
}
