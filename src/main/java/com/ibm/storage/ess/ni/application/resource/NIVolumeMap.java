package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * The volumes of a volume group as applications before volume group lists named them.
 */
public interface NIVolumeMap {

	/**
	 * Volumes of the map as a plain array of ids.
	 */
	public NIVolumeID[] toArray();
}
