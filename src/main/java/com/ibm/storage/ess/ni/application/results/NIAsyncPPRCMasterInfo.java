package com.ibm.storage.ess.ni.application.results;

/**
 * The master of a Global Mirror session as seen from one LSS.
 */
public interface NIAsyncPPRCMasterInfo {

	/**
	 * Plant, sequence number and LSS together name the master's control unit.
	 */
	public String getPlantOfManufacture();

	public String getMasterCUSequenceNum();

	public int getMasterLSS();
}
