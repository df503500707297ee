package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.error.HostQueryFailedException;
import com.ibm.hsg.sra.ct.error.QueryFailedException;
import com.ibm.hsg.sra.ct.error.VolumeGroupQueryFailedException;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This class implements a query command to query for attached volumes (LUNs) by
 * traversing this path:<br>
 * <ol>
 * <li> DS arrays are reached from ESSNIServices.<br>
 * <li> ESSNIServices provides a list of SCSI Host Ports from the host config
 * service.<br>
 * <li> Using the SCSI Host Port list, VMWare Hosts can be identified.<br>
 * <li> Using those identifiers, 1 or more volume groups can be identified using
 * the logical config service.<br>
 * <li> Those volume group IDs are queries using the service to get the Volume
 * Group data.<br>
 * <li> From the returned Volume Group data, the logical volumes can be
 * identified.<br>
 * </ol>
 * 
 * 
 * 
 */
public class QueryAttachedVolumesCommand {

   /*
    * VMWare host type.
    */
   private final String VMWARE_TYPE = "VMWare";

   private static final Logger log = new Logger("QueryAttachedVolumesCommand");

   
   /**
    * Query method to traverse the ESSNIService API.
    * 
    * @param essniService
    *           The ESSNIService interface.
    * @param wwpns
    *           The WWPN of the host
    * 
    * @return A list of Luns representing the affined volumes
    * @throws NIUnavailableServerException
    * @throws NIUnsupportedException
    * @throws NIUnauthorizedServerException
    * @throws NIServerException
    * @throws QueryFailedException
    */
   public List<Lun> queryAttachedVolumes(final DS8KService essniService, final long[] wwpns) throws NIUnavailableServerException,
   NIUnsupportedException, NIUnauthorizedServerException, NIServerException, QueryFailedException {

      // Get the required services.
      final NILogicalConfigurationService configService = essniService.getESSNIServices().getLogicalConfigurationService();
      final NIHostConfigurationService hostService = essniService.getESSNIServices().getHostConfigurationService();
      // When wwpns is null the set is empty and the port filter below is skipped, so every VMWare
      // port in the array qualifies.
      final Set<Long> wwpnSet = buildWWPNSet(wwpns);
   
      // Result list in first-seen order; duplicates are kept out by contains(), which relies on
      // Lun equality.
      final List<Lun> attachedVolumes = new ArrayList<Lun>();
      // Volume group IDs already expanded, so a group shared by several ports is queried only
      // once.
      final List<NIVolumeGroupID> attachedVolumeGroupID = new ArrayList<NIVolumeGroupID>();
   
      NIConfigQueryResult result = null;
   
      // Get the SCSI host port list.
      result = hostService.getSCSIHostPorts(essniService.getESSID());
   
      // A failed port listing aborts the whole query; no partial result is returned.
      if (!result.isSuccessful()) { throw new HostQueryFailedException(result.getCode()); }
   
      final List hostPorts = result.getResourceList();
      Iterator it = hostPorts.iterator();
      while (it.hasNext()) {
         final Object obj = it.next();
         // The resource list is untyped, so entries of any other class are skipped rather than
         // cast.
         if (!(obj instanceof NISCSIHostPort)) {
            continue;
         }
         final NISCSIHostPort hostPort = (NISCSIHostPort) obj;
         final String type = hostPort.getHostType();
         // Case-insensitive match against the host type; a null type never matches and the port is
         // skipped.
         if (!VMWARE_TYPE.equalsIgnoreCase(type)) {
            continue;
         }

         // The null check matters: with no WWPNs given the empty set would otherwise reject every
         // port.
         if (wwpns != null && !wwpnSet.contains(hostPort.getWWPN())) { continue; }

         final NIVolumeGroupID volumeGroupID = hostPort.getVolumeGroup();

         // Ports with no volume group are skipped, and a group seen on an earlier port is not
         // fetched again.
         if (volumeGroupID != null && !attachedVolumeGroupID.contains(volumeGroupID)) {
            // Get the volume group data.
            final NIConfigQueryResult res = configService.getVolumeGroups(new NIVolumeGroupID[] { volumeGroupID });
            // One failed group lookup aborts the whole query, discarding volumes already
            // collected.
            if (!res.isSuccessful()) { throw new VolumeGroupQueryFailedException(res.getCode()); }

            final List groups = res.getResourceList();
            final Iterator it2 = groups.iterator();
            while (it2.hasNext()) {
               final Object grp = it2.next();

               if (!(grp instanceof NIVolumeGroup)) {
                  continue;
               }
               final NIVolumeGroup group = (NIVolumeGroup) grp;
               final Lun[] luns = this.getVolumesForVolumeGroup(group);
               // Add these volumes if they are not already in the attached
               // Volumes.
               for (int i = 0; i < luns.length; i++) {
                  // Linear contains() makes this quadratic in the number of LUNs, but keeps a LUN
                  // reachable through several groups listed once.
                  if (!attachedVolumes.contains(luns[i])) {
                     attachedVolumes.add(luns[i]);
                  }
               }
            }

            // Note we dealt with a VolumeGroup ID to prevent duplication.
            attachedVolumeGroupID.add(volumeGroupID);
            // The ID is recorded only after its volumes were added, so an exception above leaves
            // it unrecorded.
            log.printInfo("Dealt with volume group:" + volumeGroupID);
         }
      }

      // Return the final list of Luns, these are the affined volumes.
      return attachedVolumes;
   }

   /**
    * Builds the volume ID's from the volume group's volume list.
    * 
    * @param group
    *           The volume group to get the IDs for.
    * @return The volumes in this volume group as Luns.
    */
   private Lun[] getVolumesForVolumeGroup(final NIVolumeGroup group) {

      final NIVolumeGroupVolumeList volumeList = group.getVolumeGroupList();
      // The list size is only a capacity hint; entries that are not volume IDs are dropped below.
      final List<Lun> vols = new ArrayList<Lun>(volumeList.size());

      final Vector list = volumeList.getVolumesInVolumeGroup();
      final Iterator it = list.iterator();
      while (it.hasNext()) {
         final Object volume = it.next();
         if (!(volume instanceof NIVolumeID)) {
            continue;
         }
         // Slashes in the volume ID string become dashes to form the Lun ID, e.g. "a/b" becomes
         // "a-b".
         final Lun lun = new Lun(volume.toString().replaceAll("/", "-"));
         vols.add(lun);
      }

      // Never null; an empty group yields an empty array.
      return vols.toArray(new Lun[vols.size()]);
   }

   /**
    * Build the WWPN set.
    * 
    * @param wwpns
    *           The WWPNs to add, may be null.
    * @return The set of WWPNs, empty if none were given.
    */
   private Set<Long> buildWWPNSet(final long[] wwpns) {

      // A fresh empty set is returned for null so callers never have to test the set for null.
      if (wwpns == null) { return new HashSet<Long>(); }

      final HashSet<Long> wwpnSet = new HashSet<Long>(wwpns.length);

      for (final long wwpn : wwpns) {
         wwpnSet.add(wwpn);
      }

      return wwpnSet;

   }

}
