/*
 * Singleton device type, used through its Option constant; it prints NIDeviceTypeFB.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block devices.
 */
public final class NIDeviceTypeFB extends NIDeviceType {

	private static final long serialVersionUID = 1L;

	public static final NIDeviceTypeFB Option = new NIDeviceTypeFB();

	private NIDeviceTypeFB() {
	}
}
