package com.ibm.storage.ess.ni.option.config;

/**
 * A device type the library does not know.
 */
public final class NIDeviceTypeUnknown extends NIDeviceType {

	private static final long serialVersionUID = 1L;

	public static final NIDeviceTypeUnknown Option = new NIDeviceTypeUnknown();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NIDeviceTypeUnknown() {
	}
}
