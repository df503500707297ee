package com.ibm.hsg.sra.ct.util;

import com.ibm.hsg.sra.ct.ds.DS8KService;
import com.ibm.hsg.sra.ct.ds.Logger;
import com.ibm.hsg.sra.ct.ds.LogicalSubsystem;

import java.util.Vector;

public class StatusFileUtil {

	private static final Logger log = new Logger(
			"StatusFileUtil");

	private static RemoteCopyPersistentInfo remoteCopyPersistentInfo = RemoteCopyPersistentInfo.getInstance();

	/**
	 * Save the path information to status file for given LSS pair.
	 * 
	 * @param lssSource Source LSS in LSS pair.
	 * @param lssTarget Target LSS in LSS pair.
	 * @param sourceArray Array contains source.
	 * @param targetArray Array contains target.
	 */
	public static void savePPRCPathInfo(LogicalSubsystem lssSource, LogicalSubsystem lssTarget,
			DS8KService sourceArray, DS8KService targetArray) {
		log.printInfo("Start to save PPRC path port information." + 
				lssSource.toString() + "->" + lssTarget.toString());

		// Paths are looked up on the source array toward the target array for this LSS pair.
		Vector<String> vecHostPortPairs = sourceArray.getPPRCPathHostPortPairs(lssSource, lssTarget, targetArray);		

		// Nothing is stored when no host port pairs are found, so existing persisted pairs for
		// this LSS pair are left untouched.
		if (vecHostPortPairs.isEmpty() == false) {
			remoteCopyPersistentInfo.setHostPortPairs(sourceArray.getESSID().toString(),
					lssSource.toString(),
					lssTarget.toString(),
					vecHostPortPairs);
		}
		else {
			log.printInfo("No Host Port Pairs found." +
					lssSource.toString() + "->" + lssTarget.toString());
		}

		log.printInfo("End to save PPRC path port information.");
	}

	/**
	 * Remove the failed over status of this lun, if it is failed over.
	 *  
	 * @param strSourceLunKey
	 */
	public static void removeVolumeFailedOverStatus(String strSourceLunKey) {

		// Check if lun is failed over.
		boolean isVolumeFailedOver = remoteCopyPersistentInfo.isVolumeFailedOver(strSourceLunKey);
		log.printInfo("Is lun " + StringUtil.wrapWithSquareBrackets(strSourceLunKey) +
				" failed over?" + isVolumeFailedOver);
		// Both the volume entry and its "GMFLC" suffixed companion entry are removed, and only
		// when the volume is recorded as failed over.
		if (isVolumeFailedOver){
			remoteCopyPersistentInfo.removeVolumeStatus(strSourceLunKey);
			remoteCopyPersistentInfo.removeVolumeStatus(strSourceLunKey + "GMFLC");
		}
	}

	/**
	 * Record that a test failover created a volume for the given session, and remember
	 * the FlashCopy target created for the device so that it can be removed in test cleanup.
	 * 
	 * @param sessionID  session of the test failover
	 * @param lunDevIdStr  device id of the volume
	 * @param targetLunDevIdStr id of the created FlashCopy target
	 */
	public static void setTestFailoverStartedStatus(int sessionID, String lunDevIdStr,
			String targetLunDevIdStr) {
		// The device ID keys both records, so the FlashCopy target can later be found from the
		// source device alone.
		remoteCopyPersistentInfo.setVolumeTestFailoverVolumeCreated(sessionID, lunDevIdStr);
		remoteCopyPersistentInfo.setTestFLCCreatedTarget(lunDevIdStr, targetLunDevIdStr);
	}

	/**
	 * The session ID is stored as its decimal string.
	 */
	public static void setVolumeFailedOverStatus(int sessionID, String strSourceLunKey) {
		remoteCopyPersistentInfo.setVolumeStatus(String.valueOf(sessionID),
				strSourceLunKey, 
				RemoteCopyPersistentInfo.VolumeStatus.FAILED_OVER);
		
	}
	
	/**
	 * Marks the start of failover, separate from FAILED_OVER, so an interrupted failover can be
	 * told apart from a finished one.
	 */
	public static void setVolumeFailedOverStartStatus(int sessionID, String strSourceLunKey) {
		remoteCopyPersistentInfo.setVolumeStatus(String.valueOf(sessionID),
				strSourceLunKey, 
				RemoteCopyPersistentInfo.VolumeStatus.FAILED_OVER_START);
		
	}
		
}
