package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.identifiers.NILSSID;

/**
 * An LSS that can take new volumes, and how many.
 */
public class NIAvailableLSS {

	/** Number of volumes an LSS holds at most. */
	public static final int MAX_DEVICES = 256;

	private final NILSS lss;

	public NIAvailableLSS(NILSS lss) {
		this.lss = lss;
	}

	/**
	 * @return the LSS number
	 */
	public int getLssAddress() {
		// Assumes the LSS identifier is an NILSSID.
		return ((NILSSID) lss.getID()).getLSSNumber();
	}

	public int getNumberOfAvailableDevices() {
		// For example, 200 configured volumes leave 256 - 200 = 56.
		return MAX_DEVICES - lss.getConfiguredDevices();
	}
}
