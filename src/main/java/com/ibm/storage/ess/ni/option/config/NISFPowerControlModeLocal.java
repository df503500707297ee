package com.ibm.storage.ess.ni.option.config;

/**
 * Power is controlled locally at the storage facility.
 */
public final class NISFPowerControlModeLocal extends NISFPowerControlMode {

	private static final long serialVersionUID = 1L;

	public static final NISFPowerControlModeLocal Option = new NISFPowerControlModeLocal();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NISFPowerControlModeLocal() {
	}
}
