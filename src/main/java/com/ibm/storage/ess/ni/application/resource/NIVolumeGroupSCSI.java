package com.ibm.storage.ess.ni.application.resource;

/**
 * Volume list of a SCSI volume group.
 */
public interface NIVolumeGroupSCSI extends NIVolumeGroupVolumeList {

	/**
	 * @return the LUN ids of the volumes in the group
	 */
	public int[] getLunIDsOfVolsInGroup();
}
