package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryVolumeGroupResult;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;

import java.util.List;

/**
 * The volume groups a volume is in, with their types.
 */
public class NIQueryVolumeGroupResultImpl extends NIResultImpl implements NIQueryVolumeGroupResult {

	private static final long serialVersionUID = 1L;

	private final NIVolumeID volume;
	private final NIDataType dataType;
	private final List volumeGroupIDs;
	private final List volumeGroupTypes;

	/**
	 * @param volumeGroupIDs the groups' NIVolumeGroupIDs, or null for a failed query
	 * @param volumeGroupTypes their NIVolumeGroupTypes, in the same order
	 */
	public NIQueryVolumeGroupResultImpl(NIVolumeID volume, NIDataType dataType, List volumeGroupIDs, List volumeGroupTypes,
			boolean successful, long code) {
		super(successful, code);
		this.volume = volume;
		this.dataType = dataType;
		this.volumeGroupIDs = volumeGroupIDs;
		this.volumeGroupTypes = volumeGroupTypes;
	}

	/**
	 * Returns a new array on each call, so callers may change it. A failed query with null IDs
	 * gives an empty array, never null.
	 */
	public NIVolumeGroupID[] getVolumeGroupIDs() {
		// toArray throws ArrayStoreException if the list holds anything but NIVolumeGroupIDs.
		return volumeGroupIDs == null ? new NIVolumeGroupID[0]
				: (NIVolumeGroupID[]) volumeGroupIDs.toArray(new NIVolumeGroupID[volumeGroupIDs.size()]);
	}

	public String toString() {
		return "NIQueryVolumeGroupResult: [volume = " + volume + ", dataType = " + dataType + ", volumeGroups = " + volumeGroupIDs
				+ ", types = " + volumeGroupTypes + ", code = " + getCode() + "]";
	}
}
