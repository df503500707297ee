package com.ibm.hsg.sra.ct.util;

import com.ibm.hsg.sra.ct.ds.CopyPair;
import com.ibm.hsg.sra.ct.ds.DS8KService;
import com.ibm.hsg.sra.ct.ds.FlashCopy;
import com.ibm.hsg.sra.ct.ds.Lun;
import com.ibm.hsg.sra.ct.ds.RemoteCopy;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFailSETgtOutOfSpace;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPermitSETarget;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;

import java.util.List;
import java.util.Vector;

/**
 * Utility to help get useful CopyPair related information from NI API. 
 */
public class CopyPairUtil {


	/**
	 * Get the pair of volume UUID given a CopyPair object. Will just
	 * return the volume UUID if Lun object within CopyPair already 
	 * comes with UUID. Otherwise the UUID is built from the Lun's device ID.
	 *   
	 * @param copyPair CopyPair object.
	 * @return Pair of volume UUID.
	 */
	public static NIResourceIDPair getNIVolumeIDPair(
			DS8KService essniService,
			DS8KService remoteEssniService,
			CopyPair copyPair) {

		NIResourceID sourceVolumeID = null;
		NIResourceID targetVolumeID = null;
		
		// A volume ID already held by the Lun is used as is; otherwise it is built against the
		// local array's ESS ID.
		if (copyPair.getSourceLun().getNiVolumeID() == null) {
			Lun sourceLun = copyPair.getSourceLun();
			sourceVolumeID = LunUtil.getNIVolumeID(essniService, sourceLun);
		}
		else {
			sourceVolumeID = copyPair.getSourceLun().getNiVolumeID();
		}
		
		// The target ID is built against the remote array, so passing the services in the wrong
		// order yields IDs on the wrong storage unit.
		if (copyPair.getTargetLun().getNiVolumeID() == null) {
			Lun targetLun = copyPair.getTargetLun();
			targetVolumeID = LunUtil.getNIVolumeID(remoteEssniService, targetLun);			
		}
		else {
			targetVolumeID = copyPair.getTargetLun().getNiVolumeID();
		}
		
		return new NIResourceIDPair(sourceVolumeID, targetVolumeID);
	}

	/**
	 * Get LSSID pair of the source and target LSS in the given copy pair.
	 * 
	 * @param essniService	Used for sourceLSS.
	 * @param remoteEssniService Used for targetLSS.
	 * @param copyPair source and target Lun.
	 * @return Pair of LSSID.
	 */
	public static NIResourceIDPair getNILSSIDPair (DS8KService essniService,
			DS8KService remoteEssniService, CopyPair copyPair) {
		
		// Each LSS ID comes from the Lun's volume ID when present, otherwise from the given
		// service's ESS ID plus the Lun's LSS.
		NIResourceID sourceLSSID = LunUtil.getNILSSID(essniService, copyPair.getSourceLun());
		NIResourceID targetLSSID = LunUtil.getNILSSID(remoteEssniService, copyPair.getTargetLun());
		NIResourceIDPair lssPair = new NIResourceIDPair(sourceLSSID, targetLSSID);
		
		return lssPair;		
	}
	
	/**
	 * Get a reversed RemoteCopy object with the same RemoteCopy properties, like PeerSession, CopyType etc, 
	 * except its Lun will be swapped.
	 * 
	 * @param rcOriginal
	 * @return a new RemoteCopy object. 
	 */
	public static RemoteCopy getReversedRemoteCopy(RemoteCopy rcOriginal) {
		
		// Only Luns, the two sessions and the copy type are carried over; any other RemoteCopy
		// property keeps its default on the new object.
		RemoteCopy rcReversed = new RemoteCopy();

		rcReversed.setSourceLun(rcOriginal.getTargetLun());
		rcReversed.setTargetLun(rcOriginal.getSourceLun());
		// Session and peer session swap along with the Luns, so reversing twice restores the
		// original pairing.
		rcReversed.setSession(rcOriginal.getPeerSession());
		rcReversed.setPeerSession(rcOriginal.getSession());
		rcReversed.setCopyType(rcOriginal.getCopyType());
		
		return rcReversed;
	}
	
	/**
	 * Get NI Flash copy options from the given FlashCopy object, so that we can directly supply this
	 * array to NI API for copy functions.
	 * 
	 * @param fc
	 * @return an array of options
	 */
	public static NIFlashCopyEstablish[] getStandFlashCopyOpts(FlashCopy fc) {
		
		NIFlashCopyEstablishPersistent persistOption =  NIFlashCopyEstablishPersistent.Option;
		NIFlashCopyEstablishNoBackgroundCopy noCpOption = NIFlashCopyEstablishNoBackgroundCopy.Option;
		NIFlashCopyEstablishRecordChanges recordOption = NIFlashCopyEstablishRecordChanges.Option;
		// The order of options follows the checks below: no background copy, then record changes,
		// then persistent. With none set the array is empty.
		List<NIFlashCopyEstablish> listOpts = new Vector<NIFlashCopyEstablish>();
		
		// Background copy is the default, so an option is added only to suppress it.
		if (!fc.wasEstablishedWithBackGroundCopy()) {
			listOpts.add(noCpOption);
		}
		
		if (fc.isChangeRecordingEnabled()){
			listOpts.add(recordOption);
		}
		
		if (fc.isPersistent()) {
			listOpts.add(persistOption);
		}
		
		NIFlashCopyEstablish[] aryOpts = new NIFlashCopyEstablish[listOpts.size()];
		listOpts.toArray(aryOpts);		

		return aryOpts;
	}

	/**
	 * Get NI Flash copy options for a space-efficient target, which contains standard flash copy options
	 * plus the options permitting an SE target and failing when the SE target runs out of space. 
	 * 
	 * @param fc
	 * @return an array of options
	 */
	public static NIFlashCopyEstablish[] getSEFlashCopyOpts(FlashCopy fc) {
		
		NIFlashCopyEstablishPermitSETarget seOption = NIFlashCopyEstablishPermitSETarget.Option;
		NIFlashCopyEstablishFailSETgtOutOfSpace 	seFailOption =  NIFlashCopyEstablishFailSETgtOutOfSpace.Option;

		// The standard options come first and the two SE options always occupy the last two slots,
		// e.g. three standard options give an array of five.
		NIFlashCopyEstablish[] aryOpts = getStandFlashCopyOpts(fc);	
		NIFlashCopyEstablish[] arySEOpts = new NIFlashCopyEstablish[aryOpts.length+2];
		
		for (int i = 0; i < aryOpts.length; i++) {
			arySEOpts[i] = aryOpts[i];
		}
		
		arySEOpts[aryOpts.length] = seOption;
		arySEOpts[aryOpts.length + 1] = seFailOption;
		
		return arySEOpts;
	}
}
