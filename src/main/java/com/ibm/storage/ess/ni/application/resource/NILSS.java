package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;

/**
 * A logical subsystem.
 */
public interface NILSS extends NIResource {

	public NIDeviceType getDeviceType();

	/**
	 * Number of devices configured in this LSS; getSSID gives its subsystem identifier.
	 */
	public int getConfiguredDevices();

	public int getSSID();

	public NICKDBaseCUType getCUBaseType();

	/**
	 * @return the resource group the LSS is in, or null
	 */
	public NIResourceGroupID getResourceGroup();
}
