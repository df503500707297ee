/*
 * Singleton volume type, used through its Option constant; it prints NIVolumeTypeFixedBlockBase.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block base volume.
 */
public final class NIVolumeTypeFixedBlockBase extends NIVolumeType {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeTypeFixedBlockBase Option = new NIVolumeTypeFixedBlockBase();

	private NIVolumeTypeFixedBlockBase() {
	}
}
