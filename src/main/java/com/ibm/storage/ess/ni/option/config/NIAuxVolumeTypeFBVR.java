/*
 * Singleton auxiliary volume type, used through its Option constant; the inherited toString prints
 * NIAuxVolumeTypeFBVR.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block virtual repository.
 */
public final class NIAuxVolumeTypeFBVR extends NIAuxVolumeType {

	private static final long serialVersionUID = 1L;

	public static final NIAuxVolumeTypeFBVR Option = new NIAuxVolumeTypeFBVR();

	private NIAuxVolumeTypeFBVR() {
	}
}
