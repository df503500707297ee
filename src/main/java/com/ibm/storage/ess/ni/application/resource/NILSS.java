package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.option.config.NIDeviceType;

/**
 * A logical subsystem.
 */
public interface NILSS extends NIResource {

	public NIDeviceType getDeviceType();

	public int getConfiguredDevices();
}
