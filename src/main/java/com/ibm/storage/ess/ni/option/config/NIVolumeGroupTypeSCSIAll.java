package com.ibm.storage.ess.ni.option.config;

/**
 * Stands for every SCSI volume group type in host type queries.
 */
public final class NIVolumeGroupTypeSCSIAll extends NIVolumeGroupType {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeGroupTypeSCSIAll Option = new NIVolumeGroupTypeSCSIAll();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NIVolumeGroupTypeSCSIAll() {
	}
}
