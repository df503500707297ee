package com.ibm.hsg.sra.ct.ds;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.List;
import java.util.Vector;

/**
 * Listens for volume group changes and sets a flag when a monitored group changes. The flag stays
 * set until resetVolumeGroupChangedStatus is called.
 */
public class EssniGroupChangedEventHandler implements NIVolumeGroupChangedEventListener{
    public NILogicalConfigurationService niLogicalCfgSvc = null;
    public NIVolumeGroup eventVolGrp = null;
    private static Logger log = new Logger("EssniEventHandler");
    private boolean changeFlag = false;
    public static int eventCount = 0;
    public static boolean turnOn = false;
    private String [] monitoringVolumeGroup = null;
    
    public EssniGroupChangedEventHandler(NILogicalConfigurationService niLogicalCfgSvc, String [] volGrpIdsToMonitor){
        this.niLogicalCfgSvc = niLogicalCfgSvc;
        this.monitoringVolumeGroup = volGrpIdsToMonitor;
    }
    
    @Override
    public void process(NIEvent evt) {
        if (!(evt instanceof NIVolumeGroupChangedEvent)) {
            return;
        }
        try{
            NIVolumeGroupChangedEvent vgChgEvent = (NIVolumeGroupChangedEvent)evt;
            eventVolGrp = vgChgEvent.getNewResource();
            // This assumes the changed resource's ID is an NIVolumeGroupID. If the cast fails, the
            // catch-all below ends the processing of the event.
            NIVolumeGroupID volGrpID = (NIVolumeGroupID)eventVolGrp.getID();
            
            //Trigger only the required event
            for (int i = 0; monitoringVolumeGroup != null && i < monitoringVolumeGroup.length; i++){
                String volGrpDevId = monitoringVolumeGroup[i];
                // Monitored IDs must end in "-<decimal number>"; the number after the last '-' is
                // compared with the group number. A string without that suffix throws
                // NumberFormatException, which ends the processing of the event.
                log.printInfo("changed volume group: ["+ volGrpID.getVolumeGroupNumber() +"] [" + Integer.parseInt(volGrpDevId.substring(volGrpDevId.lastIndexOf('-') + 1)) + "]");
                if(volGrpID.getVolumeGroupNumber() == Integer.parseInt(volGrpDevId.substring(volGrpDevId.lastIndexOf('-') + 1))){
                    // The flag is only ever set here, never cleared by a non-matching event, so it
                    // records any match since the last reset.
                    changeFlag = true;
                    break;
                }
            }
            
            // The group is re-queried only to log its current volumes. This assumes the query
            // returns at least one group; an empty list throws, which ends the logging.
            NIConfigQueryResult volGrpRes = niLogicalCfgSvc.getVolumeGroups(new NIVolumeGroupID[]{volGrpID});
            List<NIVolumeGroup> volGrpList = volGrpRes.getResourceList();
            NIVolumeGroup newVolGrp = volGrpList.get(0);
            NIVolumeGroupVolumeList volList = newVolGrp.getVolumeGroupList();
            Vector<NIVolumeID> volVec =  volList.getVolumesInVolumeGroup();
            
            log.printInfo("VG Change notification received from ESSNI for "+eventVolGrp.getID().toString().toString());
            for(int i = 0; i < volVec.size() ; i++)
            {
                NIVolumeID volID = volVec.get(i);
                log.printInfo(volID.toString().toString());
            }
        }catch (NIUnsupportedException e) {
        } catch (NIUnavailableServerException e) {           
        } catch (NIUnauthorizedServerException e) {           
        } catch (NIServerException e) {      
        }catch(Exception e ){   
            // A change already recorded stays set, as for the ESSNI exceptions.
        } 
    }
    
    public boolean isVolumeGroupChanged(){
        return changeFlag;
    }
    
    public void resetVolumeGroupChangedStatus(){
        changeFlag = false;
    }

}
