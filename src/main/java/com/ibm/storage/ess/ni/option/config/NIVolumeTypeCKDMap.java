/*
 * Singleton volume type, used through its Option constant; it prints NIVolumeTypeCKDMap.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Count key data base volume.
 */
public final class NIVolumeTypeCKDMap extends NIVolumeType {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeTypeCKDMap Option = new NIVolumeTypeCKDMap();

	private NIVolumeTypeCKDMap() {
	}
}
