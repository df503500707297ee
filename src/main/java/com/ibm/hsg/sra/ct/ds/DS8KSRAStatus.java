/*
 * Records and queries per-volume failover state by device ID, backed by a
 * RemoteCopyPersistentInfo. Each query passes straight through to that object. The three target
 * setters store a value of the form "<formatted UUID>@<target device id>", where the UUID is
 * formatted from the local array's LUN WWN prefix followed by the id of a Lun built from the
 * target device ID. getInstance creates one shared instance on first call and returns that same
 * instance afterwards.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.util.RemoteCopyPersistentInfo;
import com.ibm.hsg.sra.ct.util.StringUtil;

public class DS8KSRAStatus {
	private RemoteCopyPersistentInfo rcFileInfo = RemoteCopyPersistentInfo
			.getInstance();
	private static final Logger log = new Logger(DS8KSRAStatus.class.getSimpleName());

	private static DS8KSRAStatus ds8kFileInfo = null;
	
	public static DS8KSRAStatus getInstance() {
		if (ds8kFileInfo == null) {
			ds8kFileInfo = new DS8KSRAStatus();
		}
		return ds8kFileInfo;
	}

	/**
	 * The field initializer runs first, and this line then replaces its value with a new
	 * RemoteCopyPersistentInfo, so each DS8KSRAStatus works through the object created here.
	 */
	public DS8KSRAStatus() {
		rcFileInfo = new RemoteCopyPersistentInfo();
	}

	public boolean isVolumeFailovered(String deviceId) {
		return rcFileInfo.isVolumeFailedOver(deviceId);
	}

	public boolean isVolmeTestFailovered(String deviceId) {
		return rcFileInfo.isVolumetestFailovered(deviceId);
	}

	public boolean isVolumePrepareReversed(String deviceId) {
		return rcFileInfo.isVolumePrepareReversed(deviceId);
	}

	public String getGMFLCTargetDeviceId(String gmFLCSourceVolumeDeviceId) {
		return rcFileInfo.getGMFLCTargetDeviceId(gmFLCSourceVolumeDeviceId);
	}

	public String getTestFailoveredTargetDeviceId(
			String flashcopySourceVolumeDeviceId) {
		return rcFileInfo
				.getTestFailoveredTargetDeviceId(flashcopySourceVolumeDeviceId);
	}

	public String getTestFLCCreatedTargetDeviceId(
			String gmFLCSourceVolumeDeviceId) {
		return rcFileInfo
				.getTestFLCCreatedTargetDeviceId(gmFLCSourceVolumeDeviceId);
	}

	public void setVolumeTestFailovered(String flashcopySourceVolumeDeviceId,
			String targetVolumeDeviceId, DS8KService localArray) {
		// The Lun id is appended to the array's WWN prefix before formatting, so the stored UUID
		// depends on both the local array and the target device ID.
		Lun tgtLun = new Lun(targetVolumeDeviceId);
		rcFileInfo.setVolumeTestFailovered(
				flashcopySourceVolumeDeviceId,
				StringUtil.formatUUID(localArray.getLunWwnPrefix()
						+ tgtLun.getId())
						+ "@" + targetVolumeDeviceId);
	}

	public void setVolumeGMFLCTarget(String gmFLCSourceVolumeDeviceId,
			String targetVolumeDeviceId, DS8KService localArray) {
		Lun tgtLun = new Lun(targetVolumeDeviceId);
		rcFileInfo.setVolumeGMFLCTarget(
				gmFLCSourceVolumeDeviceId,
				StringUtil.formatUUID(localArray.getLunWwnPrefix()
						+ tgtLun.getId())
						+ "@" + targetVolumeDeviceId);
	}

	/**
	 * Builds the same UUID@deviceId value as the two setters above, but stores it through
	 * setTestFLCCreatedTarget.
	 */
	public void setTestFLCCreatedTarget(String gmFLCSourceVolumeDeviceId,
			String targetVolumeDeviceId, DS8KService localArray) {
		Lun testFailoverCreatedVolume = new Lun(targetVolumeDeviceId);
		rcFileInfo
				.setTestFLCCreatedTarget(
						gmFLCSourceVolumeDeviceId,
						StringUtil.formatUUID(localArray.getLunWwnPrefix()
								+ testFailoverCreatedVolume.getId())
								+ "@" + targetVolumeDeviceId);
	}

	/**
	 * The session number is stored as its decimal string, so a session ID of 5 becomes the key "5"
	 * with status FAILED_OVER.
	 */
	public void setVolumeFailovered(int sessionID, String strDeviceId) {
		rcFileInfo.setVolumeStatus(
				String.valueOf(sessionID),
				strDeviceId,
				com.ibm.hsg.sra.ct.util.RemoteCopyPersistentInfo.VolumeStatus.FAILED_OVER);
	}

	public String printRemoteCopyInfoString() {
		return rcFileInfo.printRemoteCopyInfoString();
	}
}
