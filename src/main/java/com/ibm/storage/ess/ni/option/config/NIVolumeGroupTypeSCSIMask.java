package com.ibm.storage.ess.ni.option.config;

/**
 * SCSI volume group that masks volumes by their ids.
 */
public final class NIVolumeGroupTypeSCSIMask extends NIVolumeGroupType {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeGroupTypeSCSIMask Option = new NIVolumeGroupTypeSCSIMask();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NIVolumeGroupTypeSCSIMask() {
	}
}
