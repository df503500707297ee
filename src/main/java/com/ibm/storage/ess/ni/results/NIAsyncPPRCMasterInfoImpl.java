package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCMasterInfo;

/**
 * The master of a Global Mirror session and its consistency state.
 */
public class NIAsyncPPRCMasterInfoImpl extends NIResultImpl implements NIAsyncPPRCMasterInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * With the sequence number, this makes up the master image's serial.
	 */
	private final String plantOfManufacture;

	private final String masterCUSequenceNum;

	private final int masterLSS;

	private final int consistencyState;

	/**
	 * @param plantOfManufacture the first two digits of the master image's serial
	 * @param masterCUSequenceNum the rest of the master image's serial
	 * @param consistencyState 1 while the session forms consistency groups
	 */
	public NIAsyncPPRCMasterInfoImpl(boolean successful, long code, String plantOfManufacture, String masterCUSequenceNum,
			int masterLSS, int consistencyState) {
		// Success and code are kept by the base result.
		super(successful, code);
		this.plantOfManufacture = plantOfManufacture;
		this.masterCUSequenceNum = masterCUSequenceNum;
		this.masterLSS = masterLSS;
		this.consistencyState = consistencyState;
	}

	public String getPlantOfManufacture() {
		return plantOfManufacture;
	}

	public String getMasterCUSequenceNum() {
		return masterCUSequenceNum;
	}

	public int getMasterLSS() {
		return masterLSS;
	}

	/**
	 * 1 while the session forms consistency groups.
	 */
	public int getAXDCConsistencyState() {
		return consistencyState;
	}
}
