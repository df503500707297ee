package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.controller.IArrayService;
import com.ibm.hsg.sra.ct.util.CopyPairUtil;
import com.ibm.hsg.sra.ct.util.ILock;
import com.ibm.hsg.sra.ct.util.LockFactory;
import com.ibm.hsg.sra.ct.util.LogicalSubsystemUtil;
import com.ibm.hsg.sra.ct.util.LunUtil;
import com.ibm.hsg.sra.ct.util.TimeUtil;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.application.results.NISessionResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.option.NISessionMemberAdd;
import com.ibm.storage.ess.ni.option.NISessionMemberRemove;
import com.ibm.storage.ess.ni.services.NIPPRCService;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DS8KService implements IArrayService{
	private NIServices niSvcs = null;
	private NIPPRCService niPPRCSvc = null;
	private static final Logger log = new Logger("EssniService");
	
	/**
	 * Query if a set of FlashCopies are out of sync.
	 * @param listFlashCopies - A list of FlashCopy instances
	 * @param blnReversePair - Flag to indicate whether the CopyPair direction is from source to target
	 * 						  or target to source
	 * @return NIQueryOutOfSyncResult
	 */
	public NIQueryOutOfSyncResult queryFCOutOfSync(List<FlashCopy> listFlashCopies, boolean blnReversePair){
		// Each server exception type is logged and swallowed, so a null return means the query
		// failed.
		log.printVerbose(getClass().getName() + "::queryFCOutOfSync() Start");
		NIQueryOutOfSyncResult result = null;		
		try{
			int i = 0;
			// The array length equals the list size, so each result entry lines up with the
			// FlashCopy at the same position in the list.
			NIResourceIDPair[] aryResourceIDPairs = new NIResourceIDPair[listFlashCopies.size()];
			if(blnReversePair){
				NIResourceIDPair tempPair = null;
				for (FlashCopy flashCopy : listFlashCopies) {
					tempPair = CopyPairUtil.getNIVolumeIDPair(this, this, flashCopy);
					// Swaps source and target so that the out-of-sync query runs in the reverse
					// direction. The array index i stays aligned with the input list order.
					aryResourceIDPairs[i] = new NIResourceIDPair(tempPair.getTarget(), tempPair.getSource());
					i++;
				}
				result = getFlashCopyService().queryOutOfSync(aryResourceIDPairs);
			}else{
				for (FlashCopy flashCopy : listFlashCopies) {
					aryResourceIDPairs[i] = CopyPairUtil.getNIVolumeIDPair(this, this, flashCopy);					
					i++;
				}
				result = getFlashCopyService().queryOutOfSync(aryResourceIDPairs);
			}
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}
		log.printVerbose(getClass().getName() + "::queryFCOutOfSync() End");
		return result;
	}

	/**
	 * Query out of sync tracks for PPRC pair.
	 * @param remoteCopy	-	PPRC remote copy instance
	 * @param remoteEssniService - instance of target ESS/DS service object.
	 * @return long	-	Number of out of sync tracks. If the result is -1, then there is an error occurred.
	 */
	public long queryPPRCOutOfSync(RemoteCopy remoteCopy, 
			DS8KService remoteEssniService){
		log.printVerbose(getClass().getName() + "::queryPPRCOutOfSync() Start");
		NIResourceIDPair remoteCopyPair;
		long lOutOfSync = -1;
		
		try{
			// Called for its side effect of initialising niPPRCSvc, which the next lines use
			// directly instead of through the getter's return value.
			getPPRCService();
			remoteCopyPair = CopyPairUtil.getNIVolumeIDPair(this, remoteEssniService, remoteCopy);
			NIQueryOutOfSyncResult result = niPPRCSvc.queryCopyOutOfSync(new NIResourceIDPair[] {remoteCopyPair});
			long[] oosArr = result.getNumOutOfSyncTracks();
			// Only one pair is queried, so only the first entry of the result is read. The -1
			// default is kept when a server exception is caught.
			lOutOfSync = oosArr[0];
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}
		log.printVerbose(getClass().getName() + "::queryPPRCOutOfSync() End");				
		return lOutOfSync;
	}

	/**
	 * Query out of sync tracks for a PPRC pair given as an NIResourceIDPair.
	 * @param niResourceIDPair -  NIResourceIDPair instance of source and target
	 * @return long - Number of out of sync tracks. If the result is -1, then there is an error occurred.
	 */
	public long queryPPRCOutOfSync(NIResourceIDPair niResourceIDPair){
		log.printVerbose(getClass().getName() + "::queryPPRCOutOfSync() Start");
		long lOutOfSync = -1;
		
		try{
			// Called for its side effect of initialising niPPRCSvc before it is used directly.
			getPPRCService();
			NIQueryOutOfSyncResult result = niPPRCSvc.queryCopyOutOfSync(new NIResourceIDPair[] {niResourceIDPair});
			long[] oosArr = result.getNumOutOfSyncTracks();
			lOutOfSync = oosArr[0];
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}
		log.printVerbose(getClass().getName() + "::queryPPRCOutOfSync() End");				
		return lOutOfSync;
	}
	
	/**
	 * Manage the session
	 * @param lss - Logical Subsystem
	 * @param session - Session number
	 * @param options - Array of NISession types
	 * @return NISessionResult - Result of the session context
	 */
	public NISessionResult managerLSSSession(LogicalSubsystem lss, int session,
			NISession[] options) {
		log.printVerbose(getClass().getName() + "::managerLSSSession() Start");
		NISessionResult sessionResult = null;
		try{			
			// Every session ID in this class is built with 64 as the first argument; the session
			// number supplied by the caller is the second.
			NISessionID sessionID = new NISessionID(64, session);
			NILSSID niLSS = (NILSSID)LogicalSubsystemUtil.getNILSSID(this, lss);
			sessionResult = getSessionService().manageSession(niLSS, sessionID, options);
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}		
		log.printVerbose(getClass().getName() + "::managerLSSSession() End");
		return sessionResult;
	}
	
	/**
	 * Add the specified LUN to a session.
	 * @param session - Session
	 * @param lun - LUN to add to session
	 * @return NISessionResult
	 */
	public NISessionResult addVolumeToSession(int session, Lun lun){
		log.printVerbose(getClass().getName() + "::addVolumeToSession() Start");
		NISessionResult sessionResult = null;
		try{
			NISessionID sessionID = new NISessionID(64, session);
			// The volume number and the LSS both come from the same volume ID, which is resolved
			// twice. The member change is sent for this single volume within its LSS.
			int volumeID = ((NIVolumeID)LunUtil.getNIVolumeID(this, lun)).getVolNumber();
			NILSSID niLSS = ((NIVolumeID)LunUtil.getNIVolumeID(this, lun)).getLSS();
			sessionResult = getSessionService().manageMemberSession(niLSS, 
					sessionID, new int[] {volumeID}, new NISession[]{NISessionMemberAdd.Option});
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}	
		log.printVerbose(getClass().getName() + "::addVolumeToSession() End");						
		return sessionResult;
	}
	
	/**
	 * Remove the specified LUN from a session.
	 * @param session - Session
	 * @param lun - LUN to remove from session
	 * @return NISessionResult
	 */
	public NISessionResult removeVolumeFromSession(int session, Lun lun){
		log.printVerbose(getClass().getName() + "::removeVolumeFromSession() Start");
		NISessionResult sessionResult = null;
		try{
			NISessionID sessionID = new NISessionID(64, session);
			// Same pairing as in addVolumeToSession: the volume number and its LSS come from one
			// volume ID, and the session is given the remove option.
			int volumeID = ((NIVolumeID)LunUtil.getNIVolumeID(this, lun)).getVolNumber();
			NILSSID niLSS = ((NIVolumeID)LunUtil.getNIVolumeID(this, lun)).getLSS();
			sessionResult = getSessionService().manageMemberSession(niLSS, 
					sessionID, new int[] {volumeID}, new NISession[]{NISessionMemberRemove.Option});
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}	
		log.printVerbose(getClass().getName() + "::removeVolumeFromSession() End");
		return sessionResult;
	}
	
	/**
	 * Detach the device from the host end
	 * @param lun - The device to detach from host
	 * @param wwpns - array of WWPNs.(String[])
	 * @param timeOutSecs - Time out value in second
	 * @return true - Success to detach Lun to Host; false - Fail to detach from Host
	 */
	public boolean detachVolumeFromHost(Lun lun, String[] wwpns, int timeOutSecs) {

		boolean blnDetachResult = false;
		ILock lock = LockFactory.getLock(Thread.currentThread().getName());

		try {
			
			boolean isTimeOut = false;
			Date startedDate = new Date();
			
			// Loops until the lock is taken or timeOutSecs has passed since startedDate. Each
			// failed try sleeps 3000 ms before the time-out check, so with timeOutSecs = 10 there
			// are about four tries. On time-out the method returns false without attempting the
			// detach.
			do{
				// Try to take the lock; if it is held elsewhere, wait and retry until time-out
				if(lock.retrieveLock()){
					// Call the detach host method
					blnDetachResult = detachVolumeFromHost(lun, wwpns);
					break;
				}
				else
				{
					log.printInfo(Thread.currentThread().getName() + " waits for file lock...");
					Thread.sleep(3000);
					isTimeOut = TimeUtil.isTimeOut(startedDate, timeOutSecs);
				}
			}while(!isTimeOut);


		} catch (IOException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
			log.printError(e.getMessage());
			e.printStackTrace();
		}
		finally{
			// Runs on every exit path, including time-out and interruption, so releaseLock is
			// called even when retrieveLock never succeeded.
			lock.releaseLock();
			lock = null;
		}
		
		return blnDetachResult;
	}
	
	/**
	 * Detach the device from the host end:
	 *      1. Remove the volume from the Volume Groups bound to the host ports;
	 *      2. Modify the Volume Groups and the host ports
	 * @param lun - The device to detach from host
	 * @param wwpns - array of WWPNs.(String[])
	 * @return true-- Success to detach Lun to Host; false-- Fail to detach from Host
	 */
	private boolean detachVolumeFromHost(Lun lun, String[] wwpns){
		log.printVerbose(getClass().getName() + "::detachVolumeFromHost() Start");
		NIConfigQueryResult result;

		boolean blnDetachResult = false;
		try {		
			// Get the list of VolumeGroupIDs of a lun
			result = getLogicalConfigurationService().getVolumeGroups((NIVolumeID)LunUtil.getNIVolumeID(this, lun)); 
			// A null result ends the method with false. A result that is not successful is only
			// logged, and processing continues with whatever resource list it carries.
			if (result == null) return false;
			if(!result.isSuccessful()){
				log.printError(result.toString());
			}

			List<NIVolumeGroup> niVolumeGroups = (List<NIVolumeGroup>) result.getResourceList();
			// With no volume groups there is nothing to detach from, so the method returns false
			// before any host ports are queried.
			if(niVolumeGroups.size() == 0){
				log.printError("No Volume Groups found for device:" + lun);
				return false;
			}
			
			// Cache the VolumeGroupID list
			List<String> cachedVolumeGroupIds = new ArrayList<String>();
			for (NIVolumeGroup niVolumeGroup : niVolumeGroups) {
				cachedVolumeGroupIds.add(niVolumeGroup.getID().toString());
			}
			
			// Get the NISCSIHostPort
			result = getHostConfigurationService().getSCSIHostPorts(getESSID());
			List<NISCSIHostPort> niSCSIHostPorts =  (List<NISCSIHostPort>) result.getResourceList();
			
			// Cache the NISCSIHostPort regarding to the involved VolumeGroups
			//	& Correlate cachedVolumeGroupIDs and NISCSIHostPort
			Map<String, NISCSIHostPort> attachedSCSIHostPort = new HashMap<String, NISCSIHostPort>();
			for (NISCSIHostPort niSCSIHostPort : niSCSIHostPorts) {
				if((niSCSIHostPort.getVolumeGroup() != null) && 
						cachedVolumeGroupIds.contains(niSCSIHostPort.getVolumeGroup().toString()))
					attachedSCSIHostPort.put(Long.toHexString(niSCSIHostPort.getWWPN()).toUpperCase(), niSCSIHostPort);
			}
			
			// If wwpns is null, then simply detach the device from all the VolumeGroups where the device
			// is associated.
			// If wwpns is not null, then simply detach the device from the specified hosts.
			Collection<NISCSIHostPort> cachedSCSIHostPort = new ArrayList<NISCSIHostPort>();
			if(wwpns != null){
				for (int i=0;i<wwpns.length; i++) {
					// Map keys are upper-case hex WWPNs built by Long.toHexString, so a caller's
					// WWPN matches only if it is hex without leading zeros or a prefix. For
					// example, 0x500507630A0B0C0D is keyed as "500507630A0B0C0D". Matching ignores
					// case.
					if(attachedSCSIHostPort.containsKey(wwpns[i].toUpperCase()))
						cachedSCSIHostPort.add(attachedSCSIHostPort.get(wwpns[i].toUpperCase()));
				}
				
				// Only logs the attached ports the caller did not name; those ports are left
				// untouched.
				for (Map.Entry<String, NISCSIHostPort> entryHostPort : attachedSCSIHostPort.entrySet()) {
					if(!cachedSCSIHostPort.contains(entryHostPort.getValue())){
						log.printInfo("Skip to detach device:" + lun + " from WWPN:" + entryHostPort.getKey().toUpperCase());						
					}
				}
			} else{
				// When wwpns is null, every host port bound to one of the volume's groups is used.
				// This is a live view of the map's values, not a copy.
				cachedSCSIHostPort = attachedSCSIHostPort.values();
			}
						
			// Returns false when no named WWPN is bound to the volume's groups, or when none of
			// the volume's groups is bound to any port.
			if(cachedSCSIHostPort.size() == 0){
				log.printError("No attached SCSI Host Port found for device:" + lun);
				return false;
			}
			log.printInfo("Found " + cachedSCSIHostPort.size() + " attached SCSI Host Port");			
						
			NIVolumeGroup niVolumeGroup;
			NIVolumeGroupVolumeList niVolumeGroupList;
			
			for(NISCSIHostPort niSCSIHostPort : cachedSCSIHostPort){
				// First: Get the NIVolumeGroup from volumeGroupID
				// Second: Get the VolumeGroup list from the NIVolumeGroup, and Remove the specific volume from the list
				// Third: Modify the VolumeGroup
				// Fourth: Modify the NISCSIHostPort with the updated VolumeGroup
				niVolumeGroup = getVolumeGroup(niSCSIHostPort.getVolumeGroup());
				niVolumeGroupList = niVolumeGroup.getVolumeGroupList();								
				
				// The result is overwritten for each port, so the value returned reflects only the
				// last port processed. A failure on an earlier port is logged but not returned.
				blnDetachResult = niVolumeGroupList.remove((NIVolumeID)LunUtil.getNIVolumeID(this, lun));
				blnDetachResult = blnDetachResult && 
						getLogicalConfigurationService().modifyVolumeGroup(niVolumeGroup).isSuccessful();
														
				// Re-binds the port to the same group ID after the group's volume list has been
				// modified, so the host port picks up the changed group.
				niSCSIHostPort.setVolumeGroup((NIVolumeGroupID)niVolumeGroup.getID());
				
				blnDetachResult = blnDetachResult && 
						getHostConfigurationService().modifyHostPort(niSCSIHostPort).isSuccessful();
				
				if(!blnDetachResult){
					log.printError("Fail to detach device:" + lun + " from Volume Group:" + 
							niVolumeGroup.getID().toString() + ",WWPN:" + Long.toHexString(niSCSIHostPort.getWWPN()).toUpperCase());					
				}
				else{
					log.printInfo("Detach device:" + lun + " successfully from Volume Group:" + 
							niVolumeGroup.getID().toString() + ",WWPN:" + Long.toHexString(niSCSIHostPort.getWWPN()).toUpperCase());					
				}
			}
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}					
		
		log.printVerbose(getClass().getName() + "::detachVolumeFromHost() End");
		return blnDetachResult;
	}
	
	public NIVolume getNIVolume(NIVolumeID niVolumeID)
	{
		NIVolume niVolume = null;
		try{
			// Takes the first volume from the result. Any server exception is logged and leaves
			// the return value null.
			niVolume = (NIVolume)getLogicalConfigurationService().getVolumes(new NIVolumeID[] {niVolumeID}).getResourceList().get(0);			
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}				
		return niVolume;
	}	
	
	private boolean isVolumeGroupShared(NIVolumeGroupID niVolumeGroupID)
	{
		boolean isShared = false;
		int hostPortNum = 0;
		// Retrieve the ESS SCSI Host Ports
		if (niVolumeGroupID != null)
		{
			NIConfigQueryResult result;
			try {
				result = getHostConfigurationService().getSCSIHostPorts(getESSID());
				List<NISCSIHostPort> niSCSIHostPorts =  (List<NISCSIHostPort>) result.getResourceList();
				for (NISCSIHostPort niSCSIHostPort : niSCSIHostPorts)
				{
					// Volume groups are compared by volume group number only, not by object
					// equality.
					if((niSCSIHostPort.getVolumeGroup() != null) && (niVolumeGroupID.getVolumeGroupNumber() == niSCSIHostPort.getVolumeGroup().getVolumeGroupNumber()))
					{
						//detect whether the VolumeGroup has been associated to 2 host ports.
						hostPortNum++;
						// Counting stops at the second matching port. Two ports are enough to call
						// the group shared. Null input, one match, or a server error all yield
						// false.
						if(hostPortNum == 2)
						{
							isShared = true;
							log.printWarn("VolumeGroup is associated to more than one host ports");
							break;
						}
					}
				}
			}			
			catch(NIUnavailableServerException ue){
				log.printError(ue.getMessage());
			}
			catch(NIUnsupportedException ue)
			{
				log.printError(ue.getMessage());			
			}
			catch(NIUnauthorizedServerException ue)
			{
				log.printError(ue.getMessage());			
			}
			catch(NIServerException ue)
			{
				log.printError(ue.getMessage());	
			}	
			
		}
		return isShared;
	}
	
	private NIVolumeGroup getVolumeGroup(NIVolumeGroupID niVolumeGroupID)
	{
		NIVolumeGroup niVolumeGroup = null;
		try {
			List<NIVolumeGroup> listVolumeGroups = 
				(List<NIVolumeGroup>) getLogicalConfigurationService().getVolumeGroups(new NIVolumeGroupID[] {niVolumeGroupID}).getResourceList();
			// Returns null when the query finds no group or a server exception is caught. Callers
			// then dereference the result without checking.
			if (listVolumeGroups.size() > 0)
				niVolumeGroup = listVolumeGroups.get(0);
		}
		catch(NIUnavailableServerException ue){
			log.printError(ue.getMessage());
		}
		catch(NIUnsupportedException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIUnauthorizedServerException ue)
		{
			log.printError(ue.getMessage());			
		}
		catch(NIServerException ue)
		{
			log.printError(ue.getMessage());	
		}		
		return niVolumeGroup;
	}
	
	public static void main(String[] args){
		DS8KService es = null;
		try {
			es = new DS8KService("203.0.113.10", "admin", "<password>");
			
			// assign lun
			Vector<Lun> assignedVols = new Vector<Lun>();
			es.assignVolumes(new String[]{"IBM.2107-7502301-52"}, new Lun[]{new Lun("IBM.2107-7502301-1090")}, assignedVols);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (NIUnsupportedException e) {
			e.printStackTrace();
		} catch (NIServerException e) {
			e.printStackTrace();
		}			
		finally{
			if(es != null)
				es.disconnect();
		}
		// Called after the finally block has disconnected, so the JVM exits even if the service
		// leaves non-daemon threads running.
		System.exit(0);
	}
	
	protected NIServices getESSNIServices(){
		return niSvcs;
	}

	/**
	 * Add a subordinate logical subsystem to the specified session.
	 * @param session - Session
	 * @param lss - LogicalSubsystem
	 * @param masterESS - NIESSID
	 * @param asyncPPRC - NIAsyncPPRC[]
	 * @return NIAsyncPPRCResult
	 */
	public NIAsyncPPRCResult addSubordinateLSS(int session,
			LogicalSubsystem lss, NIESSID masterESS, NIAsyncPPRC[] asyncPPRC){
		log.printVerbose(getClass().getName() + "::addSubordinateLSS() Start");
		// The LSS ID is resolved outside the try block, so an exception raised here is not handled
		// by the server-exception handlers below.
		NILSSID lssid = (NILSSID)LogicalSubsystemUtil.getNILSSID(this, lss);
		NIAsyncPPRCResult result = null;
		try {
			NISessionID sessionID = new NISessionID(64, session);
			result = new AddSubordinateLSSCommand().addSubordinateLSSCommand(this, sessionID, lssid, masterESS, asyncPPRC);
		}catch(NIUnavailableServerException e){
			log.printError(e.getMessage());
		}
		catch(NIUnsupportedException e){
			log.printError(e.getMessage());
		}
		catch(NIUnauthorizedServerException e){
			log.printError(e.getMessage());
		}
		catch(NIServerException e){
			log.printError(e.getMessage());
		}
		log.printVerbose(getClass().getName() + "::addSubordinateLSS() End");
		return result;
	}

	/**
	 * Add the specified LUN to a session.
	 * @param sessionId - NISessionID
	 * @param lun - LUN
	 * @return NISessionResult
	 */
	public NISessionResult addVolumeToSession(NISessionID sessionId, Lun lun) {
		log.printVerbose(getClass().getName() + "::addVolumeToSession() Start");
		// The volume ID is resolved before the try block. Server exceptions from the command are
		// logged, and null is returned in that case.
		NIVolumeID volumeID = (NIVolumeID)LunUtil.getNIVolumeID(this, lun);
		NISessionResult result = null;
		try{
			result = new AddVolumeToSessionCommand().addVolumeToSession(this, sessionId, volumeID);
		}catch(NIUnavailableServerException e){
			log.printError(e.getMessage());
		}
		catch(NIUnsupportedException e){
			log.printError(e.getMessage());
		}
		catch(NIUnauthorizedServerException e){
			log.printError(e.getMessage());
		}
		catch(NIServerException e){
			log.printError(e.getMessage());
		}
		log.printVerbose(getClass().getName() + "::addVolumeToSession() End");
		return result;
	}
}
