package com.ibm.storage.ess.ni.option.config;

/**
 * SCSI map of up to 256 volumes of 520-byte blocks, each at a LUN id.
 */
public final class NIVolumeGroupTypeSCSI520Map256 extends NIVolumeGroupType {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeGroupTypeSCSI520Map256 Option = new NIVolumeGroupTypeSCSI520Map256();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NIVolumeGroupTypeSCSI520Map256() {
	}
}
