package com.ibm.storage.ess.ni.application.resource;

/**
 * Volume list of a SCSI mask volume group: volumes are addressed by their own ids.
 */
public interface NIVolumeGroupSCSIMask extends NIVolumeGroupSCSI {
}
