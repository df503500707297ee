package com.ibm.storage.ess.ni.option.config;

/**
 * Count key data alias volume of a base in another control unit.
 */
public final class NIVolumeTypeCKDCrossCUAlias extends NIVolumeType {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeTypeCKDCrossCUAlias Option = new NIVolumeTypeCKDCrossCUAlias();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NIVolumeTypeCKDCrossCUAlias() {
	}
}
