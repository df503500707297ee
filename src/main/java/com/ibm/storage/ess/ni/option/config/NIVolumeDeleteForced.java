package com.ibm.storage.ess.ni.option.config;

/**
 * Delete the volume even while it is in use.
 */
public final class NIVolumeDeleteForced extends NIVolumeDelete {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeDeleteForced option = new NIVolumeDeleteForced();

	/**
	 * Private, so only this class can construct it, once, for option.
	 */
	private NIVolumeDeleteForced() {
	}
}
