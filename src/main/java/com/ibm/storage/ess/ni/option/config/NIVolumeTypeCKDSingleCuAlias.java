package com.ibm.storage.ess.ni.option.config;

/**
 * Count key data alias volume of a base in the same control unit.
 */
public final class NIVolumeTypeCKDSingleCuAlias extends NIVolumeType {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeTypeCKDSingleCuAlias Option = new NIVolumeTypeCKDSingleCuAlias();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NIVolumeTypeCKDSingleCuAlias() {
	}
}
