package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.controller.IArrayService;
import com.ibm.hsg.sra.ct.util.LunUtil;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCMasterInfoImpl;
import com.ibm.storage.ess.ni.results.NIAsyncPPRCStatusImpl;
import com.ibm.storage.ess.ni.results.NIPPRCAttributeImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * This class implements the IArrayService interface. It provides
 *  vendor-specific implementations of the array utility functions.
 * The implementation provided in this file is for the IBM DS8000 family
 * of arrays. 
 *
 */
public class DS8KService implements IArrayService
{
    private NIAsyncPPRCService niAsyncPPRCSvc = null;
    private NIPPRCService niPPRCSvc = null;
    private NILogicalConfigurationService niLogicalConfigurationService = null;
    private NIHostConfigurationService niHostConfigService = null;
    private Map<String,NIConfigQueryResult> cachedHostConnectionIfobyESSID = new HashMap<String,NIConfigQueryResult>();
    private Map<String,NIConfigQueryResult> cachedVolumeGroupInfo = new HashMap<String, NIConfigQueryResult>();

    public boolean isGmirRunning(int sessionid,int lssid) {
		getPPRCService();
		NILSSID nilssid=new NILSSID(getESSID(),lssid);
		
	   try{
		   // The session id is wrapped with a fixed first argument of 64.
		   NISessionID nisessionid=new NISessionID(64, sessionid);
		   System.out.println("NISessionID:"+nisessionid.toString());
		   NIAsyncPPRCStatusImpl results = (NIAsyncPPRCStatusImpl)niAsyncPPRCSvc.queryAsyncPPRC(nilssid, nisessionid);
		   if(!results.isSuccessful()){
			   return false;
		   }
		   NIAsyncPPRCMasterInfoImpl masterinfo =(NIAsyncPPRCMasterInfoImpl)results.getPPRCMasterInfo(nisessionid);
		   if(masterinfo!=null&&masterinfo.isSuccessful()){
			   // The session counts as running only when the master reports consistency state 1; a
			   // failed query or a missing master gives false.
			   if(masterinfo.getAXDCConsistencyState()!= 1){
				   return false;
			   }
			   return true;
		   }
		   
		} catch (NIUnavailableServerException e) {
			         	e.printStackTrace();
			         	return false;
		} catch (NIUnsupportedException e) {
			         e.printStackTrace();
			         return false;
		} catch (NIUnauthorizedServerException e) {
			         e.printStackTrace();
			         return false;
		} catch (Exception e) {
			   e.printStackTrace();
			   return false;
		}
		return false;
    }
    public boolean isPPRCRunning(RemoteCopy rc) {
    	if(rc==null){
    		return false;
    	}
    	// Copy type 0 counts as running in states 1 or 8, and copy type 1 in states 2 or 16; any
    	// other type is never running.
    	if(rc.getCopyType()==0){
		    int state=rc.getState();
		    if(state==1||state==8){
		    	return true;
		    }
    	}
    	else if(rc.getCopyType()==1){
    		int state=rc.getState();
    		if(state==2||state==16){
    			return true;
    		}
    	}
    	return false;	
    }   
	public boolean isFlashCopyExist(Lun srcLun, String tgtLun) {
		boolean ret = false;
		Lun tgt = new Lun(tgtLun);
		FlashCopy fc = queryFCRelationship(srcLun, tgt);
		if (fc != null) {
			ret = true;
		} 
		return ret;
	}
	
	 public boolean isVolumeMappedToHost(String deviceID)
     {
         // Only the last four characters of the device id form the volume id, so the id must be at
         // least four characters long.
         NIVolumeID volumeID = new NIVolumeID(this.getESSID(),deviceID.substring(deviceID.length()-4));
         try
         {
             NIConfigQueryResult queryResult = null;
             // Host port data is fetched once per array id and kept for the life of this object,
             // so host mappings changed later are not seen. A failed result is cached too and
             // keeps returning false.
             if(!cachedHostConnectionIfobyESSID.containsKey(this.getESSID().toString())){
            	 this.getHostConfigurationService();
 	     		
            	 cachedHostConnectionIfobyESSID.put(this.getESSID().toString(), this.niHostConfigService.getSCSIHostPorts(this.getESSID()));
             }
             queryResult = cachedHostConnectionIfobyESSID.get(this.getESSID().toString());
             if (!queryResult.isSuccessful())
             {
                 return false;
             }
             for (Object hostports : queryResult.getResourceList())
             {
                 if (!(hostports instanceof NISCSIHostPort))
                 {
                     continue;
                 }
                 NISCSIHostPort hostport = (NISCSIHostPort) hostports;
                 // Only ports whose host type is exactly "VMWare" (case-sensitive) count; volumes
                 // mapped only to other host types report false.
                 if (!"VMWare".equals(hostport.getHostType()))
                 {
                     continue ;
                 }else if (hostport.getHostType().equals("VMWare"))
                 {
                     NIVolumeGroupID grpID = hostport.getVolumeGroup();
                     if (grpID == null)
                     {
                         continue;
                     }
                     // Volume group results are cached by group id in the same way, so several
                     // host ports sharing one group cost a single query.
                     if(!cachedVolumeGroupInfo.containsKey(grpID.toString())){
                    	 this.getLogicalConfigurationService();
                    	 cachedVolumeGroupInfo.put(grpID.toString(), niLogicalConfigurationService.getVolumeGroups(new NIVolumeGroupID[] { grpID }));
                     }
                     NIConfigQueryResult result = cachedVolumeGroupInfo.get(grpID.toString());
                     if (!result.isSuccessful())
                     {
                         continue;
                     }
                     for (Object obj : result.getResourceList())
                     {
                         if (!(obj instanceof NIVolumeGroup))
                         {
                             continue;
                         }
                         NIVolumeGroup volgrp = (NIVolumeGroup) obj;
                         NIVolumeGroupVolumeList volumeList = volgrp.getVolumeGroupList();  
                         if(volumeList.contains(volumeID)){
                             return true;
                         } 
                     }
                 }
             }
         } catch (NIUnavailableServerException e)
         {
             e.printStackTrace();
             System.out.println("Check isConnectToHost Error!");
         } catch (NIUnsupportedException e)
         {
             e.printStackTrace();
             System.out.println("Check isConnectToHost Error!");
         } catch (NIUnauthorizedServerException e)
         {
             e.printStackTrace();
             System.out.println("Check isConnectToHost Error!");
         } catch (NIServerException e)
         {
             e.printStackTrace();
             System.out.println("Check isConnectToHost Error!");
         }
         return false;

     }
     //check whether the remote copy is in the suspended state.
   
    
    public boolean isPPRCSuspended(RemoteCopy rc) {
    	if(rc==null){
    		return false;
    	}
    	// State 4 means suspended for both copy types; other copy types are never suspended.
    	if(rc.getCopyType()==0){
		    int state=rc.getState();
		    if(state==4){
		    	return true;
		    }
    	}
    	else if(rc.getCopyType()==1){
    		int state=rc.getState();
    		if(state==4){
    			return true;
    		}
    	}
    	return false;	
    }  
    
    
    public boolean isGMJournayVolumeExist(Lun gmFcSrcVolume) {
		Vector<FlashCopy>result=this.queryFCRelationship(gmFcSrcVolume);
		
		for(int i=0;i<result.size();i++){
			FlashCopy fc = result.get(i);
			// A journal relationship is one that is change-recording, target write-inhibited and
			// persistent, all at once.
			if(fc.isChangeRecordingEnabled()&&fc.isTargetWriteInhibited()&&fc.isPersistent()){
				return true;
			}
		}
		return false;
	}
	public boolean isFlashCopyExist(Lun gmFcSrcVolume) {
		Vector<FlashCopy>result=this.queryFCRelationship(gmFcSrcVolume);
		
		if(result.size()>=1){
			return true;
		}
		return false;
	}
	
	public boolean isSessionExistOnArray(int sessionId) {
		NIESSID essId=this.getESSID();
		// Probes LSS ids 0 through 254, one query each, and stops at the first LSS that holds the
		// session.
		for(int i=0;i<255;i++){
			NILSSID lssId=new NILSSID(essId,i);
			LogicalSubsystem lss=LogicalSubsystem.getLogicalSubsystem(lssId);
			if(this.isSessionExistOnLSS(lss, sessionId)){
				return true;
			}
		}
		return false;
	}
	public boolean isRemoteCopySrcArray(RemoteCopy rc) {
		String arrayid=getESSID().toString();
		
		// The array id comparison ignores case.
		if(rc.getSourceLun().getArrayId().equalsIgnoreCase(arrayid)){
			return true;
		}
		return false;
	}
	
	public Lun getGMJournalVolume(Lun gmFcSrcVolume){
		Vector<FlashCopy>result=queryFCRelationship(gmFcSrcVolume);
		Lun gmJournalVolume=null;
		for(int i=0;i<result.size();i++){
			FlashCopy fc = result.get(i);
			if(fc.isChangeRecordingEnabled()&&fc.isTargetWriteInhibited()&&fc.isPersistent()){
				// Only a relationship whose source is this volume itself counts, so one where it
				// is the target is skipped.
				if(gmFcSrcVolume.equals(fc.getSourceLun())){
			          gmJournalVolume=fc.getTargetLun();
			          return gmJournalVolume;
				}
			}
		}
		return null;
	}
	
	public boolean isBackUpVolumeExist(Lun fcSrcLun,
			String stringExtpoolId) { 
		System.out.println("Start to check if "+fcSrcLun.getDevId()+" have backUpVolume on extpool "+stringExtpoolId);
		boolean ret=false;
		try{
			// The pool number is whatever follows the first "P"; with no "P", indexOf gives -1 and
			// the whole string is parsed.
			int intExtPoolId=Integer.parseInt(stringExtpoolId.substring(stringExtpoolId.indexOf("P")+1));
		Vector<FlashCopy>fcresult=this.queryFCRelationship(fcSrcLun);
		Vector<NIVolumeID>nivolumeIDList=new Vector<NIVolumeID>();
		for(int i=0;i<fcresult.size();i++){
			FlashCopy fc=fcresult.get(i);
			// Only persistent relationships are candidates for the backup volume; their targets
			// are then checked for their pool.
			if(fc.isPersistent()){
				NIVolumeID id=(NIVolumeID)LunUtil.getNIVolumeID(this,fc.getTargetLun());
				
				nivolumeIDList.add(id);
			}
			
		}
		NIVolumeID[] idList=new NIVolumeID[nivolumeIDList.size()];
		nivolumeIDList.toArray(idList);
		System.out.println("Length:"+idList.length);
		for(int i=0;i<idList.length;i++){
			System.out.println(idList[i].toString());
		}
	    ArrayList<Lun> lunResult = this.getVolumes(idList);
	    if(lunResult==null){
	    	return false;
	    }
	    for(int i=0;i<lunResult.size();i++){
	    	Lun l=lunResult.get(i);
	    	System.out.println(l.getDevId()+" extpool:"+l.getExtPoolNumber());
	    	if(l.getExtPoolNumber()==intExtPoolId){
	    		ret=true;
	    		return ret;
	    	}
	    }
	    }catch(Exception e){
	    	// Any failure, including a bad pool id or a failed volume lookup, reports no backup
	    	// volume.
	    	return false;
	    }
	    return ret;
	}
	
	
	
	/**
	 * Returns 1 when space suffices, 0 when it does not, and -1 when a pool id cannot be parsed.
	 * Pool ids are read by dropping their first character, so "P3" gives pool 3; any parse failure
	 * lands in the catch.
	 */
	public int isEnoughSpaceOnExtPool(RemoteCopy rc, DS8KSRAOption sraOption) {
		
        Lun tgtLun = rc.getTargetLun();
        // Capacity is divided by 1000 and then by 2, and pool availability is multiplied by 1000
        // before comparing. For a capacity of 4,000,000 this gives 2000, which fits a pool
        // reporting 3 (3000) but not one reporting 2 (2000), because equality counts as not
        // enough.
        long lunSize = tgtLun.getCapacity() / 1000 / 2;
        try{
        // With backup enabled, both the test pool and the recovery pool must each hold the full
        // volume; either one falling short returns 0.
        if(sraOption.isBackupTargetVolume()){
        	String testPoolstr=sraOption.getTestExtPool();
			int testPoolint=Integer.parseInt(testPoolstr.substring(1));
			String recoveryPoolstr=sraOption.getRecoveryExtPool();
			int recoveryPoolint=Integer.parseInt(recoveryPoolstr.substring(1));
        	if((this.getExtPoolAvaibility(testPoolint)*1000)<=lunSize){
        		return 0;
        	}
        	if((this.getExtPoolAvaibility(recoveryPoolint)*1000)<=lunSize){
        		return 0;
        	}
        	return 1;
        }
        String testPoolstr=sraOption.getTestExtPool();
        int testPoolint=Integer.parseInt(testPoolstr.substring(1));
        if((this.getExtPoolAvaibility(testPoolint)*1000)>lunSize){
        	return 1;
        }
        }catch(Exception e){
        	System.out.println("Wrong format!!!!");
        	return -1;
        }
		return 0;
	}
	public boolean isPPRCRunningOnSite(RemoteCopy rc) {
        // Both ends of the query are the source volume, so only relationships on that single
        // volume are checked, on this array.
        NIVolumeID beginid = new NIVolumeID(this.getESSID(),rc.getSourceLun().getDevId().substring(rc.getSourceLun().getDevId().length()-4));
        this.getPPRCService();
        System.out.println("isPPRCRunningOnSite:"+this.getESSID().toString());
        try {
			NICopyServicesQueryResult result=this.niPPRCSvc.queryRelationship(beginid, beginid);
			Vector<Object> pprcs=result.getRelationshipList();
			for(int i=0;i<pprcs.size();i++){
				NIRelationshipImpl nirelationship=(NIRelationshipImpl)pprcs.get(i);
				NIPPRCAttributeImpl attribute=(NIPPRCAttributeImpl)nirelationship.getAttributes();
				int state=attribute.getRelationshipState();
				// Running here uses the same states 1 and 8 as copy type 0 in isPPRCRunning, with
				// no check of copy type.
				if(state==1||state==8){
					System.out.println("isPPRCRunningOnSite true!");
					return true;
				}
			}
			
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
	
	public boolean isVolumeTSE(Lun lun) {
		try {
			NIVolumeID id=new NIVolumeID(this.getESSID(),lun.getId());
			// The logical configuration service is used as is and not looked up first, so it must
			// already have been set by an earlier call.
			NIConfigQueryResult results=this.niLogicalConfigurationService.getVolumes(new NIVolumeID[]{id});
			List<Object> volumeList=results.getResourceList();
			for(int i=0;i<volumeList.size();i++){
				Object vol=volumeList.get(i);
				if(vol instanceof NIVolume){
					NIVolume v=(NIVolume)vol;
					// Allocation method 1 marks a track-space-efficient volume.
					if(v.getStorageAllocationMethod()==1){
						return true;
					}
				}
			}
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
	
	public int getR3VolumeCount(Lun srcLun) {
		Vector<FlashCopy>result=queryFCRelationship(srcLun);
		int ret=0;
		for(int i=0;i<result.size();i++){
			FlashCopy fc=result.get(i);
			// Targets that are persistent and writable count; write-inhibited targets, such as the
			// journal, are left out.
			if(!fc.isTargetWriteInhibited()&&fc.isPersistent()){
				ret++;
			}
		}
		return ret;
	}
	
	public Lun getR3Volume(Lun srcLun) {
		Vector<FlashCopy>result=queryFCRelationship(srcLun);
		for(int i=0;i<result.size();i++){
			FlashCopy fc=result.get(i);
			// Returns the first matching target in the order the relationships come back, or null
			// if there is none.
			if(!fc.isTargetWriteInhibited()&&fc.isPersistent()){
				return fc.getTargetLun();
			}
		}
		return null;
	}

}
