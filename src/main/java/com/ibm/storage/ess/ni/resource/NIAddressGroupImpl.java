/*
 * Holds one address group's id, device type, base volume number and counts as final fields that
 * the constructor sets once; getID exposes the id and toString shows everything.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;

/**
 * An address group: the range of LSSs and volume numbers of one device type.
 */
public class NIAddressGroupImpl extends NIResourceImpl implements NIResource {

	private static final long serialVersionUID = 1L;

	private final NIAddressGroupID id;
	private final NIDeviceType deviceType;
	private final int baseLVN;
	private final int numberLVN;
	private final int numberConfiguredLSS;
	private final int numberConfiguredDevices;

	public NIAddressGroupImpl(NIAddressGroupID id, NIDeviceType deviceType, int baseLVN, int numberLVN, int numberConfiguredLSS,
			int numberConfiguredDevices) {
		this.id = id;
		this.deviceType = deviceType;
		this.baseLVN = baseLVN;
		this.numberLVN = numberLVN;
		this.numberConfiguredLSS = numberConfiguredLSS;
		this.numberConfiguredDevices = numberConfiguredDevices;
	}

	/**
	 * Hands back the address group id typed as the general NIResourceID.
	 */
	public NIResourceID getID() {
		return id;
	}

	public String toString() {
		// baseLVN prints in hex, e.g. 4096 gives 1000 and -1 gives ffffffff, while the counts
		// print in decimal.
		return "NIAddressGroup: [id = " + id + ", deviceType = " + deviceType + ", baseLVN = " + Integer.toHexString(baseLVN)
				+ ", numberLVN = " + numberLVN + ", configuredLSS = " + numberConfiguredLSS + ", configuredDevices = "
				+ numberConfiguredDevices + "]";
	}
}
