package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.List;

/**
 * The volumes of a map volume group, each at its LUN id.
 */
public interface NIVolumeGroupMap extends NIVolumeGroupVolumeList {

	/**
	 * @return the volume at each LUN id from 0 to the highest in use, null where none is
	 */
	public List<NIVolumeID> getMapContents();
}
