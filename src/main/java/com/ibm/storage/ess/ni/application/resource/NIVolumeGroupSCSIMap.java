package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * Volume list of a SCSI map volume group: each volume has a LUN id from 0 to 255.
 */
public interface NIVolumeGroupSCSIMap extends NIVolumeGroupSCSI, NIVolumeGroupMap {

	/**
	 * Adds the volume at the given LUN id.
	 *
	 * @return one of the ADD_ codes
	 */
	public int add(NIVolumeID volume, int lunID);

	/**
	 * @return the LUN id of the volume, -1 when it is not in the group
	 */
	public int getLunID(NIVolumeID volume);
}
