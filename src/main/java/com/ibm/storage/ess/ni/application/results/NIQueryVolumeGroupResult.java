package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

/**
 * The volume groups a volume is in.
 */
public interface NIQueryVolumeGroupResult extends NIResult {

	/**
	 * One identifier for each volume group that holds the volume.
	 */
	public NIVolumeGroupID[] getVolumeGroupIDs();
}
