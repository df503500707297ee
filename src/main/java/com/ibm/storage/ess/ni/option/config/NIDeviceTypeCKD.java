/*
 * Singleton device type, used through its Option constant; it prints NIDeviceTypeCKD.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Count key data devices.
 */
public final class NIDeviceTypeCKD extends NIDeviceType {

	private static final long serialVersionUID = 1L;

	public static final NIDeviceTypeCKD Option = new NIDeviceTypeCKD();

	private NIDeviceTypeCKD() {
	}
}
