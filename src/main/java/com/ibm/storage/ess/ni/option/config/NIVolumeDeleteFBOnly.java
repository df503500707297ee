package com.ibm.storage.ess.ni.option.config;

/**
 * Delete only volumes of LSSs that hold fixed block volumes.
 */
public final class NIVolumeDeleteFBOnly extends NIVolumeDelete {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeDeleteFBOnly option = new NIVolumeDeleteFBOnly();

	/**
	 * Private, so only this class can construct it, once, for option.
	 */
	private NIVolumeDeleteFBOnly() {
	}
}
