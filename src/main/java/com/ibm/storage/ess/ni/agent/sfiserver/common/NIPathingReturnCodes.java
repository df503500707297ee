package com.ibm.storage.ess.ni.agent.sfiserver.common;

/**
 * Reads the return code the pathing driver puts in each response of a command stream.
 */
public class NIPathingReturnCodes {

	/** The command completed. */
	public static final int SUCCESS = 0;

	/** The device is not defined in the storage image. */
	public static final int DEVICE_NOT_DEFINED = 0x0101;

	/** The command failed at the device, which returned sense data. */
	public static final int SENSE_DATA = 1024;

	private final int returnCode;

	public NIPathingReturnCodes(int returnCode) {
		this.returnCode = returnCode;
	}

	public boolean isResponseSuccessful() {
		// Only 0 counts as success, so DEVICE_NOT_DEFINED is a failure.
		return returnCode == SUCCESS;
	}

	public boolean doesErrorHaveSenseData() {
		// Only exactly 1024 counts as having sense data.
		return returnCode == SENSE_DATA;
	}

	/**
	 * @return the pathing return code, reported as the command's error code when the device gave
	 *         no sense data
	 */
	public int getErrorCode() {
		return returnCode;
	}

	public int getDeviceNotDefinedCode() {
		// Always the constant, whatever this return code is.
		return DEVICE_NOT_DEFINED;
	}
}
