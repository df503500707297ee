package com.ibm.storage.ess.ni.option.config;

/**
 * SCSI volume group that maps up to 256 volumes to LUN numbers.
 */
public final class NIVolumeGroupTypeSCSIMap256 extends NIVolumeGroupType {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeGroupTypeSCSIMap256 Option = new NIVolumeGroupTypeSCSIMap256();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NIVolumeGroupTypeSCSIMap256() {
	}
}
