package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;

/**
 * Reply of the FB component to a LUN HARD ioctl ({@link NIFbIoctlLunHard} layout).
 */
public class NIFbResponseData extends NIResponseData {

	public NIFbResponseData(byte[] rawData) {
		super(rawData);
	}

	public NIFbIoctlLunHard getFBILH() {
		return new NIFbIoctlLunHard(getRawData());
	}

	/**
	 * Overrides the entry-based offsets: in the ioctl reply the LSS and the volume are the bytes
	 * at 4 and 5.
	 */
	public int getLss() {
		return getRawData()[4] & 0xFF;
	}

	public int getDevice() {
		return getRawData()[5] & 0xFF;
	}

	/**
	 * @return the sub-error type
	 */
	public int getErrorCode() {
		return getIntValueFromByteArray(16, 4);
	}

	/**
	 * Writes the sub-error type field, the place where the ioctl reports its error.
	 */
	public void setErrorCode(int errorCode) {
		NIByteArrayServices.storeNumberIntoCCW(getRawData(), 16, 4, errorCode);
	}
}
