/*
 * Singleton volume type, used through its Option constant; it prints NIVolumeTypeFixedBlockMap.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block volume.
 */
public final class NIVolumeTypeFixedBlockMap extends NIVolumeType {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeTypeFixedBlockMap Option = new NIVolumeTypeFixedBlockMap();

	private NIVolumeTypeFixedBlockMap() {
	}
}
