package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.controller.IArrayService;
import com.ibm.hsg.sra.ct.util.CopyPairUtil;
import com.ibm.hsg.sra.ct.util.LunUtil;
import com.ibm.hsg.sra.ct.util.StringUtil;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSI;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCTerminate;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NISessionService;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DS8KService implements IArrayService {

	private NIServices niSvcs = null;
	private NIAsyncPPRCService niAsyncPPRCSvc = null;
	private NIPPRCService niPPRCSvc = null;
	private NIFlashCopyService niFCSvc = null;
	private NISessionService niSessionSvc = null;
	private NILogicalConfigurationService niLogicalConfigurationService = null;
	private NIPhysicalConfigurationService niPhysicalConfigurationService = null;
	private NIHostConfigurationService niHostConfigService = null;
	private static final Logger log = new Logger("EssniService");
	private String lunwwnPrefix = null;
	private NIESSID essid = null;
	private boolean flashInitSupported = false;

	/**
	 * Returns null until lunwwnPrefix is assigned, because it starts null.
	 */
	public String getLunWwnPrefix() {
		return lunwwnPrefix;
	}

	/**
	 * Throws a NullPointerException while essid is still null.
	 */
	public String getSystemName() {
		return essid.toString();
	}

	public NIESSID getESSID() {
		return essid;
	}

	/**
	 * Lazily fetches both the synchronous and asynchronous PPRC services together. Only niPPRCSvc
	 * is tested, so once it is set niAsyncPPRCSvc is never fetched again.
	 */
	private void getPPRCService() {

		if (niPPRCSvc == null) {
			niPPRCSvc = niSvcs.getPPRCService();
			niAsyncPPRCSvc = niSvcs.getAsyncPPRCService();
		}

	}

	/**
	 * Each service getter caches the first instance from niSvcs and reuses it on later calls.
	 * niSvcs must already be set, or the first call throws a NullPointerException.
	 */
	private NIFlashCopyService getFlashCopyService() {

		if (niFCSvc == null) {
			niFCSvc = niSvcs.getFlashCopyService();
		}
		return niFCSvc;

	}

	private NISessionService getSessionService() {

		if (niSessionSvc == null) {
			niSessionSvc = niSvcs.getSessionService();
		}

		return niSessionSvc;

	}

	private NILogicalConfigurationService getLogicalConfigurationService() {
		if (niLogicalConfigurationService == null) {
			niLogicalConfigurationService = niSvcs.getLogicalConfigurationService();
		}

		return niLogicalConfigurationService;
	}

	private NIPhysicalConfigurationService getPhysicalConfigurationService() {
		if (niPhysicalConfigurationService == null) {
			niPhysicalConfigurationService = niSvcs.getPhysicalConfigurationService();
		}

		return niPhysicalConfigurationService;
	}

	private NIHostConfigurationService getHostConfigurationService() {
		if (niHostConfigService == null) {
			niHostConfigService = niSvcs.getHostConfigurationService();
		}

		return niHostConfigService;
	}

	/**
	 * Get the free slots in Volume group
	 * @param volGrp
	 * @return
	 */
	private Vector<Integer> getVolumeGroupFreeSlots(NIVolumeGroup volGrp) {
		// Returns the LUN ids 0..255 that no volume in the group uses, in ascending order. An
		// empty group yields all 256 ids, and ids outside 0..255 in the group are ignored.
		Vector<Integer> freeSlots = new Vector<Integer>();
		//add all available slots
		for (int m = 0; m < 256; m++) {
			freeSlots.add(m);
		}

		// The cast assumes a SCSI volume group, so any other list type fails here with a
		// ClassCastException instead of returning an empty result.
		NIVolumeGroupSCSI volGroupScsi = (NIVolumeGroupSCSI) volGrp.getVolumeGroupList();
		int[] lunIds = volGroupScsi.getLunIDsOfVolsInGroup();

		//remove used slots
		for (int j = 0; j < lunIds.length; j++) {
			for (int l = 0; l < freeSlots.size(); l++) {
				if (lunIds[j] == freeSlots.get(l))
				{
					freeSlots.remove(l);
					// Steps back after the removal so the element that shifted into index l is not
					// skipped; this also removes every copy of a duplicate value.
					l--;
				}
			}
		}
		return freeSlots;
	}

	/**
	 * @return boolean(flashInitSupported)
	 */
	public boolean isFlashInitSupported() {
		return flashInitSupported;
	}

	/**
	 * Pause remote copies
	 * @param remoteCopies
	 * @param pprcOps
	 * @return
	 */
	public NICopyResult[] pausePPRCs(RemoteCopy[] remoteCopies, NIPPRCSuspend[] pprcOps, DS8KService remoteEssniService) {

		log.printVerbose(this.getClass().getName() + "::pausePPRCs()" + " Start");

		NICopyResult[] results = null;

		getPPRCService();

		try {
			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[remoteCopies.length];

			int i = 0;
			for (RemoteCopy remoteCopy : remoteCopies) {
				NIResourceIDPair idPair = CopyPairUtil.getNIVolumeIDPair(this, remoteEssniService, remoteCopy);
				aryResourceIDPairs[i] = idPair;
				i++;
			}

			results = niPPRCSvc.suspend(aryResourceIDPairs, pprcOps);

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::pausePPRCs()" + " End");

		return results;

	}

	/**
	 * Pause remote copies
	 * @param niResourceIDPair
	 * @param pprcOps
	 * @return
	 */
	public NICopyResult[] pausePPRCs(NIResourceIDPair niResourceIDPair, NIPPRCSuspend[] pprcOps) {

		log.printVerbose(this.getClass().getName() + "::pausePPRCs()" + " Start");

		NICopyResult[] results = null;

		getPPRCService();

		try {

			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[] { niResourceIDPair };

			results = niPPRCSvc.suspend(aryResourceIDPairs, pprcOps);

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::pausePPRCs()" + " End");

		return results;

	}

	/**
	 * Terminate remote copies
	 * @param remoteCopies
	 * @param pprcOps
	 * @return
	 */
	public NICopyResult[] terminatePPRCs(RemoteCopy[] remoteCopies, NIPPRCTerminate[] pprcOps, DS8KService remoteEssniService) {

		log.printVerbose(this.getClass().getName() + "::terminatePPRCs()" + " Start");

		NICopyResult[] results = null;

		getPPRCService();

		try {

			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[remoteCopies.length];

			int i = 0;
			for (RemoteCopy remoteCopy : remoteCopies) {
				NIResourceIDPair idPair = CopyPairUtil.getNIVolumeIDPair(this, remoteEssniService, remoteCopy);
				aryResourceIDPairs[i] = idPair;
				i++;
			}

			results = niPPRCSvc.terminate(aryResourceIDPairs, pprcOps);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::terminatePPRCs()" + " End");

		return results;

	}

	/**
	 * This freeze command will freeze the consistency groups of all the LSSs which include the devices associated with a given list of copy pairs.
	 *
	 * @param remoteCopies
	 * @param remoteEssniService
	 * @return
	 */
	public NICopyResult[] freezeConsistencyGroup(RemoteCopy[] remoteCopies, DS8KService remoteEssniService) {

		log.printVerbose(this.getClass().getName() + "::freezeConsistencyGroup()" + " Start");

		NICopyResult[] results = null;

		getPPRCService();

		try {
			// Keeps one pair per source LSS, because freezing works on whole LSSs. For example,
			// five copies spread over two source LSSs send two pairs. The first pair seen for each
			// LSS wins, and the HashMap gives no fixed order for the resulting array.
			Map<String, NIResourceIDPair> uniqueResourceIDPairs = new HashMap<String, NIResourceIDPair>();
			com.ibm.storage.ess.ni.identifiers.NIResourceIDPair idPair = null;
			for (RemoteCopy remoteCopy : remoteCopies) {
				idPair = CopyPairUtil.getNILSSIDPair(this, remoteEssniService, remoteCopy);
				if (!uniqueResourceIDPairs.containsKey(idPair.getSource().toString()))
					uniqueResourceIDPairs.put(idPair.getSource().toString(), idPair);
			}

			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[uniqueResourceIDPairs.size()];
			uniqueResourceIDPairs.values().toArray(aryResourceIDPairs);

			results = niPPRCSvc.freezeConsistencyGroup(aryResourceIDPairs);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::freezeConsistencyGroup()" + " End");

		return results;

	}

	/**
	 * Reset Long Busy state for the LSS's included in the list of copy pairs. This will enable the processing of write IO to source volumes
	 * @param remoteCopies
	 * @param remoteEssniService
	 * @return
	 */
	public NICopyResult[] resetConsistencyGroupLongBusy(RemoteCopy[] remoteCopies, DS8KService remoteEssniService) {

		log.printVerbose(this.getClass().getName() + "::resetConsistencyGroupLongBusy()" + " Start");

		NICopyResult[] results = null;

		getPPRCService();

		try {
			// Uses the same first-wins dedupe per source LSS as freezeConsistencyGroup, so the
			// reset covers exactly the LSSs a freeze built from the same copies would have
			// covered.
			Map<String, NIResourceIDPair> uniqueResourceIDPairs = new HashMap<String, NIResourceIDPair>();
			com.ibm.storage.ess.ni.identifiers.NIResourceIDPair idPair = null;
			for (RemoteCopy remoteCopy : remoteCopies) {
				idPair = CopyPairUtil.getNILSSIDPair(this, remoteEssniService, remoteCopy);
				if (!uniqueResourceIDPairs.containsKey(idPair.getSource().toString()))
					uniqueResourceIDPairs.put(idPair.getSource().toString(), idPair);
			}

			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[uniqueResourceIDPairs.size()];
			uniqueResourceIDPairs.values().toArray(aryResourceIDPairs);

			results = niPPRCSvc.resetConsistencyGroupLongBusy(aryResourceIDPairs);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::resetConsistencyGroupLongBusy()" + " End");

		return results;

	}

	/**
	 * Reset Long Busy state for the LSS's of the source LUNs of the given flash copies. This will enable the processing of write IO to source volumes
	 * @param flashCopies
	 * @return
	 */
	public NICopyResult[] resetConsistencyGroupLongBusy(FlashCopy[] flashCopies) {		

		log.printVerbose(this.getClass().getName() + "::resetConsistencyGroupLongBusy()" + " Start");

		NICopyResult[] results = null;

		try {
			// Dedupes by the LSS id string, so flash copies that share a source LSS produce a
			// single entry.
			Map<String, NILSSID> uniqueNiLssIds = new HashMap<String, NILSSID>();
			NILSSID niLssId = null;
			for (FlashCopy flashCopy : flashCopies) {
				niLssId = (NILSSID) LunUtil.getNILSSID(this, flashCopy.getSourceLun());
				if (!uniqueNiLssIds.containsKey(niLssId.toString()))
					uniqueNiLssIds.put(niLssId.toString(), niLssId);
			}

			NILSSID[] aryNiLssIds = new NILSSID[uniqueNiLssIds.size()];
			uniqueNiLssIds.values().toArray(aryNiLssIds);

			results = getFlashCopyService().resetConsistencyGroupLongBusy(aryNiLssIds);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::resetConsistencyGroupLongBusy()" + " End");

		return results;

	}

	/***
	 * Query flash copy relationship
	 * @param sourceLun
	 * @return
	 */
	public Vector<FlashCopy> queryFCRelationship(Lun sourceLun) {

		log.printVerbose(this.getClass().getName() + "::queryFCRelationship()" + " Start");

		Vector<FlashCopy> vcFC = new Vector<FlashCopy>();

		try {
			NIResourceID niResourceID = LunUtil.getNIVolumeID(this, sourceLun);
			// On any NI server exception the returned vector is empty, which looks the same as
			// finding no relationships, apart from the log entry.
			Vector<NIRelationship> fcList = getFlashCopyService().queryRelationship((NIVolumeID) niResourceID).getRelationshipList();
			if (fcList.size() != 0) {
				for (int i = 0; i < fcList.size(); i++) {
					NIRelationship fcRelationship = fcList.get(i);
					FlashCopy fc = FlashCopy.getFlashCopy(fcRelationship, this);
					// The contains check relies on FlashCopy equality to drop repeated
					// relationships.
					if (!vcFC.contains(fc)) vcFC.add(fc);
				}
			} else {
				log.printWarn("Flash Copy is not found for device:" + sourceLun.getDevId());
			}
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::queryFCRelationship()" + " End");

		return vcFC;

	}

	/**
	 * Query Individual Flash Copy
	 * @param sourceLun
	 * @param targetLun
	 * @return
	 */
	public FlashCopy queryFCRelationship(Lun sourceLun, Lun targetLun) {

		log.printVerbose(this.getClass().getName() + "::queryFCRelationship()" + " Start");

		FlashCopy fc = null;
		try {
			NIResourceIDPair idPair = new NIResourceIDPair(LunUtil.getNIVolumeID(this, sourceLun), LunUtil.getNIVolumeID(this, targetLun));
			Vector<NIRelationship> fcList = getFlashCopyService().queryRelationship(new NIResourceIDPair[] { idPair }).getRelationshipList();
			// Only the first relationship returned is used. Returns null when none is found or
			// when the query fails.
			if (fcList.size() > 0) {
				NIRelationship fcRelationship = fcList.get(0);
				fc = FlashCopy.getFlashCopy(fcRelationship, this);
			} else {
				log.printWarn("Flash Copy is not found for " + sourceLun.getDevId() + ":" + targetLun.getDevId());
			}
		} catch (NIUnavailableServerException e) {
			log.printError(e.getMessage());
		} catch (NIUnsupportedException e) {
			log.printError(e.getMessage());
		} catch (NIUnauthorizedServerException e) {
			log.printError(e.getMessage());
		} catch (NIServerException e) {
			log.printError(e.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::queryFCRelationship()" + " End");

		return fc;

	}

	/**
	 * Establish a flash copy relationship to copy the data from a source LUN to an existing target LUN.
	 * @param sourceLun
	 * @param targetLun
	 * @param options
	 * @param mode local or remote
	 * @param conduitLun
	 * @param remoteEssniService
	 * @return
	 */
	public FlashCopy establishFCRelationship(Lun sourceLun, Lun targetLun, NIFlashCopyEstablish[] options, String mode, Lun conduitLun,
			DS8KService remoteEssniService) {

		log.printVerbose(this.getClass().getName() + "::establishFCRelationship()" + " Start");

		FlashCopy flashCopy = null;
		boolean blnIsLocal;

		// A null or empty mode is treated as local. The comparison ignores case.
		if (StringUtil.isEmpty(mode)) {
			mode = "local";
		}

		if ("local".equals(mode.toLowerCase())) {

			blnIsLocal = true;

		} else if ("remote".equals(mode.toLowerCase())) {

			blnIsLocal = false;

			// sanity check
			if (remoteEssniService == null || conduitLun == null) {
				log.printError("No Remote EssniService or Conduit Lun");
				return null;
			}
		} else {
			log.printError("Unsupported mode");
			return null;
		}

		NICopyResult[] results = null;

		try {

			NIResourceIDPair idPair = null;

			if (blnIsLocal) {

				idPair = new NIResourceIDPair(LunUtil.getNIVolumeID(this, sourceLun), LunUtil.getNIVolumeID(this, targetLun));

				results = getFlashCopyService().establish(new NIResourceIDPair[] { idPair }, options);

			} else {

				// Both source and target are resolved against the remote system, because the flash
				// copy runs on the remote array through the PPRC link.
				idPair = new NIResourceIDPair(LunUtil.getNIVolumeID(remoteEssniService, sourceLun), LunUtil.getNIVolumeID(remoteEssniService, targetLun));
				NILSSID conduitLSS = ((NIVolumeID) LunUtil.getNIVolumeID(this, conduitLun)).getLSS();

				results = getFlashCopyService().establishOverPPRCLink(conduitLSS, new NIResourceIDPair[] { idPair }, options);

			}

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::establishFCRelationship()" + " End");

		//Check null
		if (results == null) {
			log.printError("Fail to establish Flash Copy for " + sourceLun.getDevId() + ":" + targetLun.getDevId());
			return flashCopy;
		}

		//sanity check
		if (!results[0].isSuccessful()) {
			log.printError("Fail to establish Flash Copy for " + sourceLun.getDevId() + ":" + targetLun.getDevId() + ",Error:"
					+ results[0].getCode());
			return flashCopy;
		}

		// query flash copy
		if (blnIsLocal) {
			flashCopy = queryFCRelationship(sourceLun, targetLun);
		} else {
			flashCopy = remoteEssniService.queryFCRelationship(sourceLun, targetLun);
		}

		return flashCopy;

	}

	/**
	 * Withdraw flash relationship
	 * @param flashCopies
	 * @param flashCopyWithdrawOptions
	 * @return
	 */
	public NICopyResult[] withdrawFCRelationship(FlashCopy[] flashCopies, NIFlashCopyWithdraw[] flashCopyWithdrawOptions) {

		log.printVerbose(this.getClass().getName() + "::withdrawFCRelationship()" + " Start");

		NICopyResult[] results = null;

		try {
			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[flashCopies.length];

			int i = 0;
			for (FlashCopy flashCopy : flashCopies) {
				// Source and target both resolve on this system, since a flash copy is local to
				// one array.
				NIResourceIDPair idPair = CopyPairUtil.getNIVolumeIDPair(this, this, flashCopy);
				aryResourceIDPairs[i] = idPair;
				i++;
			}

			// Withdraws all the pairs in one call. Returns null on an NI server exception, which
			// is logged and not rethrown.
			results = getFlashCopyService().withdraw(aryResourceIDPairs, flashCopyWithdrawOptions);
		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}

		log.printVerbose(this.getClass().getName() + "::withdrawFCRelationship()" + " End");

		return results;

	}

}
