/*
 * Gives VMware host ports access to a set of volumes by adding those volumes to each volume group
 * the ports are mapped to. It lists the SCSI host ports of the storage system and keeps those
 * whose host type is exactly VMWare and whose WWPN is in the given list. For each such port it
 * queries the port's volume group, appends the requested volumes the group does not already hold
 * and writes the group back. One modify result is collected per group written; a failed host-port
 * or volume-group query throws, and groups already modified stay modified.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.error.HostQueryFailedException;
import com.ibm.hsg.sra.ct.error.QueryFailedException;
import com.ibm.hsg.sra.ct.error.VolumeGroupQueryFailedException;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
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
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class AttachVolumesToHostCommand {

	/**
	 * Compared case-sensitively with the host type each port reports.
	 */
	private final String VMWARE_TYPE="VMWare";
	
	public NIConfigResult[] attachVolumesToHost(DS8KService essniService, NIVolumeID[] volumes, long[] wwpns )
		throws NIUnavailableServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIServerException, QueryFailedException
	{

		NIServices niServices = essniService.getESSNIServices();
		NILogicalConfigurationService configService = niServices
				.getLogicalConfigurationService();
		NIHostConfigurationService hostService = essniService.getESSNIServices()
				.getHostConfigurationService();

		// A set of boxed WWPNs gives a constant-time membership test per host port; duplicate
		// WWPNs in the argument collapse into one entry.
		Set<Long> wwpnSet = buildWWPNSet(wwpns);
		
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();
		NIConfigQueryResult result = hostService
				.getSCSIHostPorts(essniService.getESSID());
		// A failed port query throws with the service's code before any volume group has been
		// touched.
		if (!result.isSuccessful()) {
			throw new HostQueryFailedException(result.getCode());
		}
		List hostPorts = result.getResourceList();
		for (Object obj : hostPorts) {
			if (!(obj instanceof NISCSIHostPort)) {
				continue;
			}
			NISCSIHostPort hostPort = (NISCSIHostPort) obj;
			String type = hostPort.getHostType();
			if (!VMWARE_TYPE.equals(type) || !wwpnSet.contains(hostPort.getWWPN())) {
				continue;
			}
			NIVolumeGroupID id = hostPort.getVolumeGroup();
			// A port with no volume group mapped has nothing to add volumes to, so it is skipped.
			if (id == null) {
				continue;
			}

			NIConfigQueryResult res = configService
					.getVolumeGroups(new NIVolumeGroupID[] { id });
			if (!res.isSuccessful()) {
				throw new VolumeGroupQueryFailedException(res.getCode());
			}
			List groups = res.getResourceList();
			for (Object grp : groups) {
				if (!(grp instanceof NIVolumeGroup)) {
					continue;
				}
				NIVolumeGroup group = (NIVolumeGroup) grp;
				// The group's current volumes are read into a set before appending, so a requested
				// volume already in the group is not added again.
				Set<NIVolumeID> ids = getVolumesForVolumeGroup(group);
				NIVolumeGroupVolumeList list = group.getVolumeGroupList();
				for (NIVolumeID vol : volumes) {
					if (ids.contains(vol)) {
						continue;
					}
					list.add(vol);
				}

				// The group is written back even when every requested volume was already present,
				// so each matching group yields one result; a group shared by two matching ports
				// is queried and written once per port.
				results.add(configService.modifyVolumeGroup(group));
			}
		}
		return results.toArray(new NIConfigResult[results.size()]);
	}	
	
	
	/**
	 * Collects only the NIVolumeID entries of the group's raw volume vector into a hash set, so
	 * membership tests rely on NIVolumeID equality with the caller's ids.
	 */
	private Set<NIVolumeID> getVolumesForVolumeGroup(NIVolumeGroup group) {
		NIVolumeGroupVolumeList volumeList = group.getVolumeGroupList();
		Set<NIVolumeID> vols = new HashSet<NIVolumeID>(volumeList.size());
		Vector list = volumeList.getVolumesInVolumeGroup();
		for (Object volume : list) {
			if (!(volume instanceof NIVolumeID)) {
				continue;
			}
			vols.add((NIVolumeID) volume);
		}
		return vols;
	}

	private Set<Long> buildWWPNSet(long[] wwpns) {
		HashSet<Long> wwpnSet = new HashSet<Long>(wwpns.length);
		for (long wwpn : wwpns) {
			wwpnSet.add(wwpn);
		}
		return wwpnSet;
	}
}
