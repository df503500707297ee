package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.controller.IArrayService;
import com.ibm.hsg.sra.ct.util.CopyPairUtil;
import com.ibm.hsg.sra.ct.util.LogicalSubsystemUtil;
import com.ibm.hsg.sra.ct.util.LunUtil;
import com.ibm.hsg.sra.ct.util.StringUtil;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NIXDCOutOfSyncStatus;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIXDCQueryOOS;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DS8KService implements IArrayService {

	private NIAsyncPPRCService niAsyncPPRCSvc = null;
	private NIPPRCService niPPRCSvc = null;
	private NILogicalConfigurationService niLogicalConfigurationService = null;
	private NIHostConfigurationService niHostConfigService = null; 
	private static final Logger log = new Logger("EssniService");

	/**
	 * Returns true only if the LSS reports a session whose number equals intSessionId. A null
	 * session status, no match, or any server exception all yield false, so false does not
	 * separate "absent" from "query failed".
	 */
	public boolean isSessionExistOnLSS(LogicalSubsystem lss, int intSessionId) {
		log.printVerbose(this.getClass().getName()
				+ "::isSessionExistOnLSS() Start: " + lss + ".Session Id:"
				+ StringUtil.intToHexString(intSessionId));

		boolean isExist = false;
		try {
			this.getPPRCService();

			// A one-element array with a null entry is passed as the query options.
			NIXDCQuerySession[] querySessionArr = new NIXDCQuerySession[1];
			NIXDCSessionStatus sessionStatus = this.niAsyncPPRCSvc
					.queryXDCSession((NILSSID) LogicalSubsystemUtil.getNILSSID(this,
							lss), querySessionArr);
			NISessionID sessionID = null;
			if (sessionStatus != null) {
				Enumeration<?> sessionIdEnum = sessionStatus.getSessionIDs();
				while (sessionIdEnum.hasMoreElements()) {
					sessionID = (NISessionID) sessionIdEnum.nextElement();
					log.printInfo("Found session: " + lss + " Session ID: "
							+ StringUtil.intToHexString(sessionID
									.getSessionNumber()));
					if (sessionID.getSessionNumber() == intSessionId) {
						isExist = true;
						break;
					} else {
						log.printInfo("Found session:"
								+ StringUtil.intToHexString(sessionID
										.getSessionNumber())
								+ ", but it's not equal to input session id:"
								+ StringUtil.intToHexString(intSessionId));
					}
				}
			} else {
				log.printWarn("Session status for" + lss
						+ " is null, ignore");
				isExist = false;
			}

		} catch (NIUnavailableServerException e) {
			log.printError("NIServer Unavailable ServerException "
					+ e.getCompletionStatus());
			log.printError(e.getLocalizedMessage());
			log.printError(e.getAdditionalInfo());
			e.printStackTrace();
		} catch (NIUnsupportedException e) {

			e.printStackTrace();
		} catch (NIUnauthorizedServerException e) {

			e.printStackTrace();
		} catch (NIServerException e) {
			log.printError("NIServer Exception " + e.getCompletionStatus());
			log.printError(e.getLocalizedMessage());
			log.printError(e.getAdditionalInfo());
			e.printStackTrace();
		}

		log.printVerbose(this.getClass().getName()
				+ "::isSessionExistOnLSS() End: " + isExist);
		return isExist;
	}

	/**
	 * Queries the relationship for the volume pair built from this service and the remote one.
	 * Returns the first NIRelationship found, or null if the query fails, returns none, or throws.
	 */
	public RemoteCopy getLatestRemoteCopy(RemoteCopy remoteCopy,
			DS8KService remoteEssniService) {
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopy() Start: " + remoteCopy);
		RemoteCopy rcLatest = null;
		try {
			this.getPPRCService();
			NIResourceIDPair resourceIDPair = CopyPairUtil.getNIVolumeIDPair(
					this, remoteEssniService, remoteCopy);

			NICopyServicesQueryResult res = niPPRCSvc
					.queryRelationship(new NIResourceIDPair[] { resourceIDPair });
			if (res.isSuccessful()) {
				List<?> list = res.getRelationshipList();
				// Take the first entry that is an NIRelationship.
				Iterator<?> iterator = list.iterator();
				Object obj;
				while (iterator.hasNext()) {
					obj = iterator.next();
					if (obj instanceof NIRelationship) {
						NIRelationship rel = (NIRelationship) obj;
						rcLatest = RemoteCopy.getRemoteCopy(rel, this);
						log.printInfo("Found latest remote copy:" + rcLatest);
						break;
					}
				}
			} else {
				log.printError("Not able to get latest remote copy. Error Code is"
						+ StringUtil.wrapWithSquareBrackets(res.getCode()));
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
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopy() End: ");
		return rcLatest;

	}

	/**
	 * Same lookup as the RemoteCopy overload, but the caller supplies the resource pair directly.
	 */
	public RemoteCopy getLatestRemoteCopy(NIResourceIDPair resourceIDPair) {
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopy() Start: " + resourceIDPair);
		RemoteCopy rcLatest = null;
		try {
			this.getPPRCService();
			NICopyServicesQueryResult res = niPPRCSvc
					.queryRelationship(new NIResourceIDPair[] { resourceIDPair });
			if (res.isSuccessful()) {
				List<?> list = res.getRelationshipList();
				Iterator<?> iterator = list.iterator();
				Object obj;
				while (iterator.hasNext()) {
					obj = iterator.next();
					if (obj instanceof NIRelationship) {
						NIRelationship rel = (NIRelationship) obj;
						rcLatest = RemoteCopy.getRemoteCopy(rel, this);
						log.printInfo("Found latest remote copy:" + rcLatest);
						break;
					}
				}
			} else {
				log.printError("Not able to get latest remote copy. Error Code is"
						+ StringUtil.wrapWithSquareBrackets(res.getCode()));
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
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopy() End: ");
		return rcLatest;

	}

	/**
	 * Runs on the service owning the target volume. Returns null when no relationship on that
	 * volume has remoteCopy's source, or when the query fails.
	 */
	public RemoteCopy getLatestRemoteCopyOnTarget(RemoteCopy remoteCopy,
			DS8KService localEssniService) {
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopyOnTarget() Start: " + remoteCopy);
		RemoteCopy rcLatest = null;
		try {
			this.getPPRCService();
			// The query uses the target volume as both ends of the range, so it lists every
			// relationship touching that volume. The loop then keeps the one whose source matches
			// remoteCopy's source.
			NIVolumeID volumeIdTarget = (NIVolumeID) LunUtil.getNIVolumeID(this, remoteCopy.getTargetLun());
			NICopyServicesQueryResult res = niPPRCSvc.queryRelationship(volumeIdTarget, volumeIdTarget);
			if (res.isSuccessful()) {
				List<?> list = res.getRelationshipList();
				for (Object obj : list) {
					if (obj instanceof NIRelationship) {
						NIRelationship rel = (NIRelationship) obj;
						NIResourceIDPair ridPair = rel.getResourcePair();
						// Relationship source IDs print with "/" while Lun names use "-", so the
						// separator is rewritten before comparing with the source Lun of
						// remoteCopy.
						Lun srcLun = new Lun(ridPair.getSource().toString().replaceAll("/", "-"));
						if (remoteCopy.getSourceLun().equals(srcLun)) {
							// The result is built against localEssniService, not this service,
							// because the relationship's source belongs to the local side.
							rcLatest = RemoteCopy.getRemoteCopy(rel, localEssniService);
							log.printInfo("Found latest remote copy:" + rcLatest);
							break;
						}
					}
				}
			} else {
				log.printError("Not able to get latest remote copy. Error Code is"
						+ StringUtil.wrapWithSquareBrackets(res.getCode()));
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
		log.printVerbose(this.getClass().getName()
				+ "::getLatestRemoteCopyOnTarget() End: ");
		return rcLatest;
	}

	/**
	 * Returns the out-of-sync status for the session on the given LSS, or null on any server
	 * exception.
	 */
	public NIXDCOutOfSyncStatus getXDCOutOfSync(LogicalSubsystem lss,
			int intSessionId, NIXDCQueryOOS[] options) {
		log.printVerbose(this.getClass().getName()
				+ "::getXDCOutOfSync() Start: " + lss + ".Session id:"
				+ StringUtil.intToHexString(intSessionId));
		NIXDCOutOfSyncStatus outOfSyncStatus = null;
		try {
			this.getPPRCService();
			// The session ID is built with a fixed first argument of 64 and the caller's session
			// number.
			NISessionID sessionID = new NISessionID(64, intSessionId);
			NILSSID lssID = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lss);
			outOfSyncStatus = this.niAsyncPPRCSvc.queryXDCOutOfSync(
					sessionID, lssID, options);

		} catch (NIUnavailableServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnsupportedException ue) {
			log.printError(ue.getMessage());
		} catch (NIUnauthorizedServerException ue) {
			log.printError(ue.getMessage());
		} catch (NIServerException ue) {
			log.printError(ue.getMessage());
		}
		log.printVerbose(this.getClass().getName() + "::getXDCOutOfSync() End: ");
		return outOfSyncStatus;
	}

	/**
	 * Returns the info of the session whose number equals intSessionId. Returns null if the LSS
	 * has no such session, the status is null, or the query throws.
	 */
	public NIXDCSessionInfo getLatestSessionInfo(LogicalSubsystem lss,
			int intSessionId) {
		log.printVerbose(this.getClass().getName()
				+ "::getLatestSessionInfo() Start: " + lss + ".Session id:"
				+ StringUtil.intToHexString(intSessionId));
		NIXDCSessionInfo sessionInfo = null;
		try {
			this.getPPRCService();
			NIXDCQuerySession[] querySessionArr = new NIXDCQuerySession[1];
			NILSSID lssID = (NILSSID) LogicalSubsystemUtil.getNILSSID(this, lss);
			NIXDCSessionStatus sessionStatus = this.niAsyncPPRCSvc
					.queryXDCSession(lssID, querySessionArr);
			NISessionID sessionID = null;
			if (sessionStatus != null) {
				Enumeration<?> sessionIdEnum = sessionStatus.getSessionIDs();
				while (sessionIdEnum.hasMoreElements()) {
					sessionID = (NISessionID) sessionIdEnum.nextElement();
					if (sessionID.getSessionNumber() == intSessionId) {
						log.printInfo("Found session: " + lss
								+ " Session ID: "
								+ StringUtil.intToHexString(sessionID
										.getSessionNumber()));
						sessionInfo = sessionStatus.getXDCSessionInfo(sessionID);
						break;
					}
				}
			} else {
				log.printWarn("Session status for" + lss
						+ " is null, ignore");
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
		log.printVerbose(this.getClass().getName() + "::getLatestSessionInfo() End: ");
		return sessionInfo;
	}

	/**
	 * Returns null for an empty ID array, a failed query, or any server exception. Otherwise
	 * returns one Lun per NIVolume in the result, which may be an empty list.
	 */
	public ArrayList<Lun> getVolumes(NIVolumeID[] volumeId){
		// An empty array returns before any service call is made. A null array is not checked and
		// throws here.
		if (volumeId.length==0) {
			System.out.println("NIVolueID []'s length is 0, return null");
			return null;
		}
		// check logical configuration service
		getLogicalConfigurationService();
		try {
			NIConfigQueryResult result = niLogicalConfigurationService
					.getVolumes(volumeId);
			//put resultList to LUN arraylist
			if (result.isSuccessful()) {
				ArrayList<Lun> lunList=new ArrayList<Lun>();
				for (Object vol:result.getResourceList()) {
					if (vol instanceof NIVolume) {
						NIVolume v=(NIVolume)vol;
						// Volume IDs use "/" as separator while Lun names use "-"; for example
						// "A/B" becomes "A-B".
						Lun l=new Lun((v.getID().toString().replace("/", "-")));
						l.setNIVolume(v);
						lunList.add(l);
					}
				}
				return lunList;
			}
		} catch (NIUnavailableServerException e) {
			System.out.println("NIUnavailableServerException");
			e.printStackTrace();
			return null;
		} catch (NIUnsupportedException e) {
			System.out.println("NIUnsupportedException");
			e.printStackTrace();
			return null;
		} catch (NIUnauthorizedServerException e) {
			System.out.println("NIUnauthorizedServerException");
			e.printStackTrace();
			return null;
		} catch (NIServerException e) {
			System.out.println("NIServerException hahahaah");
			e.printStackTrace();
			return null;
		}
		return null;
	}
	/**
	 * Check if the volume is mapped to the VMWare host port with the given WWPN
	 * @param deviceID
	 * @param wwpn
	 * @return
	 * 1:yes
	 * 0:no
	 * -1: error
	 */
	public int isVolumeMappedToHost(String deviceID, long wwpn){
		// The volume ID is built from the last four characters of deviceID, so deviceID must have
		// at least four characters or substring throws. The comparison later relies on this ID
		// matching the entries in the volume group list.
		NIVolumeID volumeID= new NIVolumeID(this.getESSID(), deviceID.substring(deviceID.length()-4));
		//check host configuration service
		getHostConfigurationService();
		try {
			// All SCSI host ports of this storage unit are fetched in one call and filtered
			// locally by type and WWPN.
			NIConfigQueryResult queryResult = niHostConfigService.getSCSIHostPorts(getESSID());
			// Use getVolumeGroup of the VMWare host port to get its volume
			// group ID.
			if (queryResult.isSuccessful()) {
				System.out.println("start to check every host port...size: "+queryResult.getResourceList().size());
				int i=0;
				for (Object hostports:queryResult.getResourceList()) {
					if (hostports instanceof NISCSIHostPort) {
						NISCSIHostPort hostport = (NISCSIHostPort)hostports;
						// Only host ports whose host type is exactly "VMWare" are considered;
						// ports of every other type are skipped before the WWPN check.
						if (!("VMWare".equals(hostport.getHostType()))) {
							continue;
						}
						System.out.println("Checking..."+(i++)+" wwnn:" + hostport.getWWPN() + "");
						if (hostport.getWWPN() == wwpn) {
							System.out.println("Found host:" + hostport.getWWPN() + "");
							NIVolumeGroupID grpID = hostport.getVolumeGroup();
							if (grpID == null) {
								// A matching port with no volume group cannot map any volume, so
								// this is a plain "no", not an error.
								return 0;
							}
							//check logical configuration service
							getLogicalConfigurationService();
							NIConfigQueryResult result = niLogicalConfigurationService
									.getVolumeGroups(new NIVolumeGroupID[] { grpID });
							if (result.isSuccessful()) {
								for (Object obj : result.getResourceList()) {
									if (obj instanceof NIVolumeGroup) {
										NIVolumeGroup volgrp = (NIVolumeGroup) obj;
										NIVolumeGroupVolumeList volumeList = volgrp.getVolumeGroupList();
										if (volumeList.contains(volumeID)) {
											System.out.println("Volume :" + volumeID.toString()+ " is mapped to Host: "
															+ hostport.getHostType() + " wwnn" + hostport.getWWPN());
											return 1;
										}
										// Only the first NIVolumeGroup in the result is checked:
										// if it does not contain the volume the method answers 0
										// without looking at further entries.
										return 0;
									}
								}
							}
							else {
								return -1;
							}
							// Reached only when the group query succeeded but returned no
							// NIVolumeGroup; the scan then stops and the method falls through to
							// return 0.
							break;
						}
					}
				}
				// all host ports checked and no mapping found
				return 0;
			}
			else {
				return -1;
			}
		} catch (NIUnavailableServerException e) {
			e.printStackTrace();
			return -1;
		} catch (NIUnsupportedException e) {
			e.printStackTrace();
			return -1;
		} catch (NIUnauthorizedServerException e) {
			e.printStackTrace();
			return -1;
		} catch (NIServerException e) {
			e.printStackTrace();
			return -1;
		}
	
	}
	/**
	 * Returns the number of available extents in the given pool of this storage unit, or -1 on any
	 * server exception. A real count of 0 is therefore distinct from the error value.
	 */
	public int getExtPoolAvaibility(int extpoolnum) {
		getLogicalConfigurationService();
		NIExtentPoolID extpoolID=new NIExtentPoolID(this.getESSID(), extpoolnum);
		try {
			NIExtentAvailabilityResult result = niLogicalConfigurationService.queryExtentAvailability(extpoolID);
			int ret=result.getNumAvailableExtents();
			return ret;
		} catch (NIUnavailableServerException e) {
			e.printStackTrace();
			return -1;
		} catch (NIUnsupportedException e) {
			e.printStackTrace();
			return -1;
		} catch (NIUnauthorizedServerException e) {
			e.printStackTrace();
			return -1;
		} catch (NIServerException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public boolean isPPRCPathExist(int srclss, String tgtlss) {
		NILSSImpl id1=new NILSSImpl();
		id1.setID(new NILSSID(this.getESSID(), srclss));
		LogicalSubsystem lss=LogicalSubsystem.getLogicalSubsystem(id1);
		try {
			List<PPRCPath> result=getPPRCPaths(lss);
			for (int i=0;i<result.size();i++) {
				PPRCPath pp=result.get(i);
				if (pp.getSecondaryLssId().toString().equals(tgtlss)) {
					// Only states 1 and 12 count as a usable path; any other state, or no path
					// whose secondary LSS string equals tgtlss, yields false. Any exception from
					// the lookup is also reported as false.
					int state=pp.getState();
					if (state==1||state==12){
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Not implemented; always returns false.
	 * @param lssid
	 * @param sessionid
	 * @return
	 */
	public boolean isSessionExistOnLSS(String lssid, int sessionid) {
		return false;
	}
	/**
	 * Keeps only remote copies in the given session whose copy type is 1. Returns an empty vector
	 * if there are none.
	 */
	public Vector<RemoteCopy> getPPRCsInSession(int sessionId) {
		List<RemoteCopy> pprcs = getPPRCs();
		Vector<RemoteCopy> result = new Vector<RemoteCopy>();
		for (int i = 0; i < pprcs.size(); i++) {
			RemoteCopy rc = pprcs.get(i);
			if (sessionId == rc.getSession() &&
				rc.getCopyType() == 1) {
				result.add(rc);
			}
		}
		return result;
	}
	/**
	 * True if at least one matching copy in the session is still in its first pass. A session with
	 * no such copies counts as not first pass.
	 */
	public boolean isSessionFirstPass(int sessionID) {
		Vector<RemoteCopy> results = getPPRCsInSession(sessionID);
		// An empty session answers false explicitly, so callers cannot read "no copies" as "first
		// pass".
		if (results.size() < 1) {
			return false;
		}
		for (int i = 0; i < results.size(); i++) {
			RemoteCopy rc = results.get(i);
			if (rc.isFirstPass()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * True when the query offers at least one candidate port between the two LSSs. Any server
	 * exception gives false, the same answer as "no ports".
	 */
	public boolean isAvailablePPRCPort(int srclss, DS8KService remoteservice, int tgtlss) {
		getPPRCService();
		NILSSID srclssid=new NILSSID(getESSID(), srclss);
		// The target LSS ID is built from the remote service's storage unit ID, not this one's.
		NILSSID tgtlssid=new NILSSID(remoteservice.getESSID(),tgtlss);
		try {
			NICandidateConnectionResult result =niPPRCSvc.queryFCPAvailableForPPRC(srclssid, tgtlssid);
			NIPPRCCandidateConnection[] pprcport=result.getPPRCCandidates();
			if(pprcport.length>=1)
				return true;
				else
					return false;
		} catch (NIUnavailableServerException e) {
			e.printStackTrace();
		} catch (NIUnsupportedException e) {
			e.printStackTrace();
		} catch (NIUnauthorizedServerException e) {
			e.printStackTrace();
		} catch (NIServerException e) {
			e.printStackTrace();
		}
		return false;
	}

}
