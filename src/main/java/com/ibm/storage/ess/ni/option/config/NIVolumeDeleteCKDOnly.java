package com.ibm.storage.ess.ni.option.config;

/**
 * Delete only volumes of LSSs that hold CKD volumes.
 */
public final class NIVolumeDeleteCKDOnly extends NIVolumeDelete {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeDeleteCKDOnly option = new NIVolumeDeleteCKDOnly();

	/**
	 * Private, so only this class can construct it, once, for option.
	 */
	private NIVolumeDeleteCKDOnly() {
	}
}
