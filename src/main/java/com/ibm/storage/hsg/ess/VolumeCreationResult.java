package com.ibm.storage.hsg.ess;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * Outcome of creating one volume in ESSNIEntryPoint.createFB512Volumes.
 */
public class VolumeCreationResult {
	private String volumeName;
	private boolean successful;
	private NIVolumeID volumeID;
	/**
	 * Only read when successful is false.
	 */
	private int code;

	public VolumeCreationResult(String volumeName, boolean successful, NIVolumeID volumeID, int code) {
		this.volumeName = volumeName;
		this.successful = successful;
		this.volumeID = volumeID;
		this.code = code;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public NIVolumeID getVolumeID() {
		return volumeID;
	}

	/**
	 * For a failed creation, the result code translated by ESSNIResponse.translateErrorCode.
	 */
	public String getMessage() {
		// For example, a failed creation with code 60 reads "Authentication failure.".
		return successful ? "Volume created." : ESSNIResponse.translateErrorCode(code);
	}
}
