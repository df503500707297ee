/*
 * Builds a serviceable-event log entry for a Secure Data Overwrite completion. The constructor
 * keeps the code and the storage facility MTMS. logSRC turns them into flag/value pairs and passes
 * the array to the inherited rsMMServiceableEventLogger.
 */
package com.ibm.storage.ess.ni.agent.hmc.sdo;

import com.ibm.storage.ess.ni.util.NISRCGenerator;

public class NISDOSRCGenerator extends NISRCGenerator {
	private String storageFacilityMTMS;

	public final static int SDO_CERTIFICATE_OFFLOADED = 0xBE610060;

	public NISDOSRCGenerator(int src, String storageFacilityMTMS) {
		super(src);
		this.storageFacilityMTMS = storageFacilityMTMS;
	}

	public void logSRC() {
		String logType = "Microcode-ni";
		String callingObject = this.getClass().getName();
		// Integer.toHexString gives unsigned lowercase hex with no zero padding, so a negative
		// code such as the class constant yields all eight digits.
		String sreaCode = Integer.toHexString(getSRC());
		String reasonCode = "0";
		String isIISSregistered = "Yes";
		String createPhyp = "Yes";
		String problemDescription = "\"Secure Data Overwrite process SDO completion certificate offloaded successfully.\"";
		String callHomeType = "1";
		String args[] = { "-f", storageFacilityMTMS,
				"-l", logType, "-o", callingObject, "-s", sreaCode, "-n",
				reasonCode, "-h", isIISSregistered, "-c", createPhyp, "-X",
				problemDescription, "-Y", callHomeType };
		rsMMServiceableEventLogger(args);
	}

}
