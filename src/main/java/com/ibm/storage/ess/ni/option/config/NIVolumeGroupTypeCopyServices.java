package com.ibm.storage.ess.ni.option.config;

/**
 * The volumes a copy services relation uses.
 */
public final class NIVolumeGroupTypeCopyServices extends NIVolumeGroupType {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeGroupTypeCopyServices Option = new NIVolumeGroupTypeCopyServices();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NIVolumeGroupTypeCopyServices() {
	}
}
