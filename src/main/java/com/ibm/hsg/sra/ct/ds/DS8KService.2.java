package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.controller.IArrayService;
import com.ibm.hsg.sra.ct.util.LogicalSubsystemUtil;
import com.ibm.hsg.sra.ct.util.LunUtil;
import com.ibm.hsg.sra.ct.util.StringUtil;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSI;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionVolumeInfo;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class DS8KService implements IArrayService
{
	private NIServices niSvcs = null;

	private NIPPRCService niPPRCSvc = null;

	private NIFlashCopyService niFCSvc = null;

	private static final Logger log = new Logger("EssniService");

	private NIESSID essid = null;

	private static Object assignLock = new Object();

	private List<RemoteCopy> cachedAllRemoteCopies = null;

	private Map<NIVolumeID, Vector<RemoteCopy>> cachedRCbyVolumeInArray = new HashMap<NIVolumeID, Vector<RemoteCopy>>();

	public int getSessionId(Lun lun)
	{
		// 9999 is the "no session" value for every caller. It lies outside the 0..255 range
		// accepted by getPPRCs(int, boolean), so pairs without a session never match a session
		// query.
		if (!lun.getArrayId().equals(essid.toString()))
		{
			return 9999;
		}
		NILSSID lssID = new NILSSID(essid, lun.getLss());
		int sessionNum = 9999;

		NIXDCSessionInfo sessionInfo = getSessionInfo(lssID);
		if (sessionInfo != null)
		{
			NIXDCSessionVolumeInfo sessionVolumeInfo = sessionInfo.getXDCSessionVolumeInfo((NIVolumeID) LunUtil
					.getNIVolumeID(this, lun));
			if (sessionVolumeInfo != null)
			{
				sessionNum = sessionInfo.getSessionID().getSessionNumber();
			}
		}
		return sessionNum;
	}

	public int getSessionId(RemoteCopy rc)
	{
		// This records the session on the pair itself, 9999 included. Later session filtering
		// reads rc.getSession(), so this must run before getPPRCs(sessionId).
		int sessionNum = getSessionId(rc.getSourceLun());
		rc.setSession(sessionNum);
		if (sessionNum == 9999)
		{
			log.printWarn("No Session id found for remote copy:" + StringUtil.wrapWithSquareBrackets(rc.toString()));
		}
		else
		{
			log.printInfo("Found session id is " + StringUtil.wrapWithSquareBrackets(StringUtil.intToHexString(sessionNum))
					+ " for remote copy:" + StringUtil.wrapWithSquareBrackets(rc.toString()));
		}
		return sessionNum;
	}

	public int getPeerSessionId(RemoteCopy rc)
	{
		// The peer session comes from the target lun. A target on another array always gives 9999,
		// because getSessionId(Lun) only looks up luns on this ESSID.
		int intPeerSessionId = getSessionId(rc.getTargetLun());
		rc.setPeerSession(intPeerSessionId);
		if (intPeerSessionId != 9999)
		{
			log.printInfo("Found peer session id is "
					+ StringUtil.wrapWithSquareBrackets(StringUtil.intToHexString(intPeerSessionId)) + " for remote copy:"
					+ StringUtil.wrapWithSquareBrackets(rc.toString()));
		}
		return intPeerSessionId;
	}

	public int getSessionId(LogicalSubsystem lss)
	{
		log.printVerbose("EssniService::getSessionId for LogicalSubsystem:" + lss.toString() + " BEGIN");
		NILSSID lssID = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lss);
		int sessionNum = 9999;

		NIXDCSessionInfo sessionInfo = getSessionInfo(lssID);
		if (sessionInfo != null)
		{
			sessionNum = sessionInfo.getSessionID().getSessionNumber();
			log.printInfo("Found session id is " + StringUtil.intToHexString(sessionNum) + " for lss:" + lss);
		}
		else
		{
			log.printWarn("Session status for" + lss + " is null, ignore");
		}
		log.printVerbose("EssniService::getSessionId for LogicalSubsystem:" + lss.toString() + " END");
		return sessionNum;
	}

	/**
	 * Method to get all the copy pair relationships of the given luns as source or target
	 * 
	 * @param lunDevIds
	 *            A Collection<String> of the luns device id
	 * @param target
	 *            true if the luns are the targets of the copy pairs
	 * @return <CopyPairChain> A Vector of copy pair chains
	 */
	public Vector<CopyPairChain> getPPRCs(Collection<String> lunDevIds, boolean target)
	{
		Vector<CopyPairChain> copypairs = new Vector<CopyPairChain>();
		if (lunDevIds == null)
		{
			return copypairs;
		}

		// This counts how many distinct chains were found for each requested device id, and is
		// used only for the log lines below. A device with no match is logged as an error but does
		// not affect the result.
		Map<String, Integer> mapCPC = new HashMap<String, Integer>();
		List<RemoteCopy> allRemoteCopies = getPPRCs();
		for (int i = 0; i < allRemoteCopies.size(); i++)
		{
			RemoteCopy rc = allRemoteCopies.get(i);
			// With target false, ids are matched against the source lun, otherwise against the
			// target lun. A pair matches at most once, and duplicate chains are skipped by equals.
			if ((lunDevIds.contains(rc.getSourceLun().getDevId()) && !target))
			{
				CopyPairChain cpc = new CopyPairChain(rc);
				if (!copypairs.contains(cpc))
				{
					copypairs.add(cpc);
					String devIdkey = rc.getSourceLun().getDevId();
					if (mapCPC.containsKey(devIdkey))
						mapCPC.put(devIdkey, mapCPC.get(devIdkey) + 1);
					else
						mapCPC.put(devIdkey, 1);
				}
			}
			else if ((lunDevIds.contains(rc.getTargetLun().getDevId()) && target))
			{
				CopyPairChain cpc = new CopyPairChain(rc);
				if (!copypairs.contains(cpc))
				{
					copypairs.add(cpc);
					String devIdkey = rc.getTargetLun().getDevId();
					if (mapCPC.containsKey(devIdkey))
						mapCPC.put(devIdkey, mapCPC.get(devIdkey) + 1);
					else
						mapCPC.put(devIdkey, 1);
				}
			}
		}

		if (lunDevIds != null)
		{
			Iterator<String> lii = lunDevIds.iterator();
			while (lii.hasNext())
			{
				String lunId = lii.next();
				if (mapCPC.containsKey(lunId))
				{
					int intFoundCPC = mapCPC.get(lunId);
					log.printInfo("Found " + intFoundCPC + " relationship for device [" + lunId + "]");
				}
				else
				{
					log.printError("Relationship of device [" + lunId + "] not found");
				}
			}
		}

		return copypairs;
	}

	/**
	 * Get all pair copy chains of specified source session.
	 * 
	 * @param sessionId
	 * @return Vector<CopyPairChain>
	 */
	public Vector<CopyPairChain> getPPRCs(int sessionId)
	{
		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() by source session id:["
				+ StringUtil.intToHexString(sessionId) + "] BEGIN");
		Vector<CopyPairChain> copypairsInSession = getPPRCs(sessionId, false);
		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() by source session id:["
				+ StringUtil.intToHexString(sessionId) + "] END");
		return copypairsInSession;
	}

	/**
	 * Get all pair copy chains of source/peer session.
	 * 
	 * @param sessionId
	 * @param blnPeerSessionId
	 * @return Vector<CopyPairChain>
	 */
	public Vector<CopyPairChain> getPPRCs(int sessionId, boolean blnPeerSessionId)
	{
		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() By Session Id:["
				+ StringUtil.intToHexString(sessionId) + "].Is by peer session id?[" + blnPeerSessionId + "] BEGIN");
		Vector<CopyPairChain> copypairsInSession = new Vector<CopyPairChain>();
		// Session numbers outside 0..255 return an empty result without querying, and that
		// includes the 9999 marker.
		if (sessionId < 0 || sessionId > 255)
		{
			return copypairsInSession;
		}

		List<RemoteCopy> allRemoteCopies = getPPRCs();

		if (!blnPeerSessionId)
		{
			for (int i = 0; i < allRemoteCopies.size(); i++)
			{
				RemoteCopy rc = allRemoteCopies.get(i);
				if (sessionId == rc.getSession())
				{
					CopyPairChain cpc = new CopyPairChain(rc);
					copypairsInSession.add(cpc);
				}
			}
		}
		else
		{
			for (int i = 0; i < allRemoteCopies.size(); i++)
			{
				RemoteCopy rc = allRemoteCopies.get(i);
				if (sessionId == rc.getPeerSession())
				{
					CopyPairChain cpc = new CopyPairChain(rc);
					copypairsInSession.add(cpc);
				}
			}
		}

		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() By Session Id:["
				+ StringUtil.intToHexString(sessionId) + "].Is by peer session id?[" + blnPeerSessionId + "] END");

		return copypairsInSession;
	}

	public Vector<CopyPairChain> getPPRCs(Lun lun, boolean target)
	{
		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() By Lun Id Start");
		boolean isLunOnTheArray = getESSID().toString().equalsIgnoreCase(lun.getArrayId());

		Vector<CopyPairChain> copypairs = new Vector<CopyPairChain>();

		// A per-volume query is used only when the full list is not yet cached, the lun belongs to
		// this array, and the lun is a source. All other cases filter the full relationship list
		// by device id.
		if (cachedAllRemoteCopies == null && isLunOnTheArray && !target)
		{
			getPPRCService();

			NIVolumeID niVolumeId = (NIVolumeID) LunUtil.getNIVolumeID(this, lun);
			Vector<RemoteCopy> remoteCopies = getPPRCs(niVolumeId);
			for (int i = 0; i < remoteCopies.size(); i++)
			{
				RemoteCopy rc = remoteCopies.get(i);
				if ((lun.getDevId().equals(rc.getSourceLun().getDevId()) && !target))
				{
					log.printInfo("Found Relationship of device [" + lun + "]" + rc);
					CopyPairChain cpc = new CopyPairChain(rc);
					if (!copypairs.contains(cpc))
					{
						copypairs.add(cpc);
					}
				}
				else if ((lun.getDevId().equals(rc.getTargetLun().getDevId()) && target))
				{
					log.printInfo("Found Relationship of device [" + lun + "]" + rc);
					CopyPairChain cpc = new CopyPairChain(rc);
					if (!copypairs.contains(cpc))
					{
						copypairs.add(cpc);
					}
				}
			}

			if (copypairs.isEmpty())
			{
				log.printInfo("Relationship of device [" + lun + "] not found");
			}
		}
		else
		{
			List<String> lunDevIds = new ArrayList<String>();
			// This path matches on lun.toString() rather than getDevId(). Both strings must be
			// equal for a match to be found.
			lunDevIds.add(lun.toString());
			copypairs = this.getPPRCs(lunDevIds, target);
		}
		log.printVerbose("EssniService[" + getESSID().toString() + "]::getPPRCs() By Lun Id End");
		return copypairs;
	}

	public Vector<RemoteCopy> getPPRCs(NIVolumeID niVolumeId, boolean blnLatest)
	{
		Vector<RemoteCopy> remoteCopies = new Vector<RemoteCopy>();
		try
		{
			// Results are cached per volume for the life of this object. blnLatest forces a new
			// query and replaces the cached entry. A query that throws leaves the cache unchanged
			// and returns an empty vector.
			if (!cachedRCbyVolumeInArray.containsKey(niVolumeId) || blnLatest)
			{
				getPPRCService();
				// The same ID is passed as both start and end, so only this one volume's
				// relationships are queried.
				NICopyServicesQueryResult csResults = niPPRCSvc.queryRelationship(niVolumeId, niVolumeId);
				Vector<NIRelationship> csRelationShips = csResults.getRelationshipList();
				for (int j = 0; j < csRelationShips.size(); j++)
				{
					NIRelationship rel = (NIRelationship) csRelationShips.get(j);
					RemoteCopy rc = RemoteCopy.getRemoteCopy(rel, this);
					log.printInfo("Found Remote Copy:" + rc);
					if (!remoteCopies.contains(rc))
					{
						remoteCopies.add(rc);
					}
					else
					{
						log.printInfo("Already have the remote copy:" + rc + ", skip to add.");
					}
				}
				cachedRCbyVolumeInArray.put(niVolumeId, remoteCopies);
			}
			else
			{
				log.printInfo("Get Copy Pair Chains from cache for:" + niVolumeId);
				remoteCopies = cachedRCbyVolumeInArray.get(niVolumeId);
			}

		}
		catch (NIUnauthorizedServerException niuse)
		{
			log.printError(niuse.getMessage());
		}
		catch (NIUnsupportedException niue)
		{
			log.printError(niue.getMessage());
		}
		catch (NIServerException nse)
		{
			log.printError(nse.getMessage());
		}
		return remoteCopies;
	}

	public Vector<RemoteCopy> getPPRCs(NIVolumeID niVolumeId)
	{
		return this.getPPRCs(niVolumeId, false);
	}

	/**
	 * Returns flash copies for all luns in a map. The map is keyed by lun and contains the list of all flash copies
	 * of the lun
	 */
	public Map<Lun, Vector<FlashCopy>> getFlashCopies()
	{
		getFlashCopyService();
		// TreeMap requires Lun to be comparable. The result is keyed by source lun, and each value
		// holds that lun's distinct flash copies.
		Map<Lun, Vector<FlashCopy>> mapLunCopyPair = new TreeMap<Lun, Vector<FlashCopy>>();
		try
		{
			// The query covers the full volume ID range "0000" to "FFFF" on this ESSID. Any server
			// error is only printed, and whatever was collected so far is returned.
			NIVolumeID startID = new NIVolumeID(essid, "0000");
			NIVolumeID endID = new NIVolumeID(essid, "FFFF");
			Vector<NIRelationship> fcList = niFCSvc.queryRelationship(startID, endID).getRelationshipList();

			for (int i = 0; i < fcList.size(); i++)
			{
				NIRelationship fcRelationship = fcList.get(i);
				FlashCopy fc = FlashCopy.getFlashCopy(fcRelationship, this);
				Vector<FlashCopy> vcp = (Vector<FlashCopy>) mapLunCopyPair.get(fc.getSourceLun());
				if (null == vcp)
				{
					vcp = new Vector<FlashCopy>();
				}

				if (!vcp.contains(fc))
				{
					vcp.add(fc);
				}

				mapLunCopyPair.put(fc.getSourceLun(), vcp);
			}
		}
		catch (NIUnavailableServerException e)
		{
			e.printStackTrace();
		}
		catch (NIUnsupportedException e)
		{
			e.printStackTrace();
		}
		catch (NIUnauthorizedServerException e)
		{
			e.printStackTrace();
		}
		catch (NIServerException e)
		{
			e.printStackTrace();
		}
		return mapLunCopyPair;
	}

	/**
	 * Method to assign LUNs to the given volume groups
	 * 
	 * @param volGrpDevIds
	 *            Device ids of the target volume groups
	 * @param volumesToAssign
	 *            Volumes to assign
	 * @param assignedVolume
	 *            Receives the volumes that were assigned or already mapped
	 * @return 0 on success, -1 on server error, 4 if mapping errors were reported
	 */
	public int assignVolumes(String[] volGrpDevIds, Lun [] volumesToAssign, Vector<Lun> assignedVolume)
	{
		log.printVerbose("TRACE: EssniService::assignVolumes() BEGIN");
		NILogicalConfigurationService niLogicCfg = this.niSvcs.getLogicalConfigurationService();
		NIEventService niEventSvc = this.niSvcs.getEventService();
		Map<NIVolumeGroup, Vector<Integer>> mapVolGrpFreeSlot = new TreeMap<NIVolumeGroup, Vector<Integer>>();
		int retVal = 0;
		int errorCount = 0;

		// lock so only one assignment runs at a time
		synchronized (assignLock)
		{
			try
			{
				EssniGroupChangedEventHandler tfoHandler = new EssniGroupChangedEventHandler(niLogicCfg, volGrpDevIds);
				if (null == niEventSvc) {
					log.printError("Event service is null");
				}

				List<NIVolumeGroup> volGroups = niLogicCfg.getVolumeGroups(essid).getResourceList();
				int mapRetVal = 0;
			
				// Only volume groups whose type is NIVolumeGroupTypeSCSIMap256 are collected. The
				// ID has "/V" turned into "-" so it can be compared, ignoring case, with the
				// caller's device ids. A group that matches is stored with its free-slot list, and
				// that list is consumed in place as slots get used.
				for (int i=0;i<volGroups.size();i++)
				{
					NIVolumeGroup volGrp = (NIVolumeGroup) volGroups.get(i);
					if (volGrp.getType() instanceof NIVolumeGroupTypeSCSIMap256) {
						String volGrpDevId = volGrp.getID().toString().replaceAll("/V", "-");
						for (int k=0;k<volGrpDevIds.length;k++) {
							if (volGrpDevId.compareToIgnoreCase(volGrpDevIds[k]) == 0) {
								mapVolGrpFreeSlot.put(volGrp, getVolumeGroupFreeSlots(volGrp));
							}
						}
					}
				}
				boolean memberOfGrp = false;
				for (int m = 0; m < volumesToAssign.length; m++)
				{
					Lun volume = volumesToAssign[m];
					// The volume ID is the text after the last '-' in the device id. For example,
					// "ARRAY-1A02" gives "1A02".
					NIVolumeID volID = new NIVolumeID(essid, volume.getDevId().substring(volume.getDevId().lastIndexOf('-')+1));
					
					int slot = 0;
					Iterator<Map.Entry<NIVolumeGroup, Vector<Integer>>> imevgfs = mapVolGrpFreeSlot.entrySet().iterator();
					while (imevgfs.hasNext()) {
						// errorCount and memberOfGrp are reset for each group. As a result the
						// method's final return of 4 reflects only the last group tried for the
						// last volume.
						errorCount = 0;
						memberOfGrp = false;
						boolean slotExhausted = false;
						Map.Entry<NIVolumeGroup, Vector<Integer>> mevgfs = imevgfs.next();
						NIVolumeGroup tgtVolGrp = mevgfs.getKey();
						Vector<Integer> freeSlots = mevgfs.getValue();
						while (true) {
							mapping:
							{
								if (freeSlots.isEmpty()) {
									log.printError("No more slot in volume group ["+tgtVolGrp.toString()+"] for volume ["+volumesToAssign[m]+"].");
									slotExhausted = true;
									break mapping;
								}
								else {
									slot = freeSlots.get(0).intValue();
								}
								// Refresh the target volume group if a change event was received for it
								if (tfoHandler.isVolumeGroupChanged()
								    && (tgtVolGrp.equals(tfoHandler.eventVolGrp) || tgtVolGrp.getID().equals(tfoHandler.eventVolGrp.getID())))
								{
									log.printInfo("Retriving single VG information I ...");
									tgtVolGrp = ((NIVolumeGroup) niLogicCfg
											.getVolumeGroups(new NIVolumeGroupID[] { (NIVolumeGroupID) tgtVolGrp.getID() })
											.getResourceList().get(0));
									tfoHandler.resetVolumeGroupChangedStatus();
								}
								NIVolumeGroupSCSIMap tgtVGScsiMap = (NIVolumeGroupSCSIMap) tgtVolGrp
										.getVolumeGroupList();
								
								// If target lun is already in the volume group...
								if (tgtVGScsiMap.contains(volID))
								{
									slot = tgtVGScsiMap.getLunID(volID);
									
									log.printInfo("Lun " + volume + " already part of "
									              + tgtVolGrp.getID().toString().toString().replace("/V", "-")
									              + " at slot " + slot);
									
									memberOfGrp = true;
									
									volume.setSlot(slot);
									assignedVolume.add(volume);
								}
								else
								{
									mapRetVal = tgtVGScsiMap.add(volID, slot);
									// Return 4, or 5, means the slot is already taken. The head
									// slot is dropped, and on 5 the loop retries with the next
									// free slot. Since the first operand can only be true when
									// mapRetVal is 5, the "6 != mapRetVal" test adds nothing.
									if ((5==mapRetVal && 6!=mapRetVal)||(4==mapRetVal))
									{
									  log.printInfo("lunID "+slot + " in use");
									  freeSlots.remove(0);
									}
									else if(1 == mapRetVal)
									{
										log.printInfo("Volume map successful");

										// If a change event arrived for this group after the add,
										// the local copy is stale. The group is fetched again and
										// the add is redone on the fresh map before
										// modifyVolumeGroup sends it, so the server copy is not
										// overwritten with old membership.
										if (tfoHandler.isVolumeGroupChanged()
												&& tgtVolGrp.getID().equals(tfoHandler.eventVolGrp.getID()))
										{
											log.printInfo("Rertiving single VG information III ...");
											tgtVolGrp = ((NIVolumeGroup) niLogicCfg.getVolumeGroups(
													new NIVolumeGroupID[] { (NIVolumeGroupID) tgtVolGrp.getID() }).getResourceList().get(0));
											tgtVGScsiMap = (NIVolumeGroupSCSIMap)((NIVolumeGroupSCSI) tgtVolGrp.getVolumeGroupList());
											
											log.printInfo("Adding new volume to map again...");
											mapRetVal = tgtVGScsiMap.add(volID, slot);
										}

										NIConfigResult modRes = niLogicCfg.modifyVolumeGroup(tgtVolGrp);
										if (modRes.isSuccessful()) {
											log.printInfo("VG Modification successful");
										} else {
											log.printError("VG Modify failed");
											log.printError("Additional Info: "+modRes.getCode());
											++errorCount;
										}
										// The slot counts as used only after a successful add,
										// whatever modifyVolumeGroup returns. A failed modify
										// still uses up that slot for later volumes.
										freeSlots.remove(0);
										break mapping;
									}
									if (mapRetVal == 6)
									{
										log.printError("Volume map returned 6");
										slot = tgtVGScsiMap.getLunID(volID);
									}
				
									if ((mapRetVal != 6) && (mapRetVal != 1))
									{
										log.printError("Volume map returned " + mapRetVal);
										++errorCount;
									}
									// Result 5 retries the same group with the next free slot. It
									// has already added one to errorCount, and that count is reset
									// only when the next group starts. So even if the retry
									// succeeds, the volume is logged as an error and is not added
									// to assignedVolume.
									if ((5 == mapRetVal)) {
										continue;
									}
								}
							}

							// Output results of lun mapping to target volume group...
							if (!memberOfGrp && !slotExhausted)
							{
								if (errorCount == 0)
								{
									log.printInfo("Lun " + volume + " added to "
									              + tgtVolGrp.getID().toString().replace("/V", "-")
									              + " at slot " + slot);
									volume.setSlot(slot);
									assignedVolume.add(volume);
									// On the first clean mapping, the loop stops trying further
									// groups for this volume, so a volume is placed in at most one
									// new group per call. Groups where it is already a member are
									// still reported.
									break;
								}
								else if (errorCount > 0)
								{
									log.printError("One or more mapping errors reported");
								}
							}
							break;
						}
					}

				}
			}
			catch (NIServerException ue)
			{
				log.printError(ue.getMessage());
				log.printError(ue.getAdditionalInfo());
				retVal = -1;
			}
			catch (Exception e)
			{
				log.printError(e.getMessage());
			}
		}
		log.printVerbose("TRACE: EssniService::assignVolumes() END");
		// A server exception sets -1, but any reported mapping error later overrides it with 4.
		// Other exceptions are only logged and leave the result at 0.
		if (errorCount > 0) {
			retVal = 4;
		}
		return retVal;
	}
}
