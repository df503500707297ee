// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIQueryKnownWWPNResult;
import com.ibm.storage.ess.ni.application.results.NIQueryUnknownWWPNResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;

import java.util.ArrayList;
import java.util.List;

/**
 * SCSI host ports of the connected storage image, handed out as copies.
 */
public class StandInHostConfigurationService implements NIHostConfigurationService {
	private final StandInConnection connection;

	public StandInHostConfigurationService(StandInConnection connection) {
		this.connection = connection;
	}

	public NIConfigQueryResult getSCSIHostPorts(NIESSID ess) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NISCSIHostPort> found = new ArrayList<NISCSIHostPort>();
			if (image.essid.equals(ess))
				for (NISCSIHostPortImpl p : image.hostPorts.values())
					found.add(StorageImage.copy(p));
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	public NIConfigQueryResult getSCSIHostPorts(NISCSIHostPortID[] ports) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			List<NISCSIHostPort> found = new ArrayList<NISCSIHostPort>();
			for (NISCSIHostPortID id : ports)
				if (image.isMine(id) && image.hostPorts.containsKey(id.getPortNumber()))
					found.add(StorageImage.copy(image.hostPorts.get(id.getPortNumber())));
			return new NIConfigQueryResultImpl(found, true, 0);
		}
	}

	/** Gives the image's host port of that id the host type and the volume group of the given one. */
	public NIConfigResult modifyHostPort(NISCSIHostPort port) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NISCSIHostPortID id = (NISCSIHostPortID) port.getID();
			NISCSIHostPortImpl p = id == null || !image.isMine(id) ? null : image.hostPorts.get(id.getPortNumber());
			NIVolumeGroupID group = port.getVolumeGroup();
			if (p == null || (group != null && !image.volumeGroups.containsKey(group.getVolumeGroupNumber())))
				return new NIConfigResultImpl(id, false, StorageImage.ERR_NOT_FOUND);
			p.setHostType(port.getHostType());
			p.setVolumeGroup(group);
			return new NIConfigResultImpl(id, true, 0);
		}
	}

	public NIConfigCreatedResult createHostPort(NISCSIHostPort port) throws NIServerException {
		throw StandInConnection.unsupported("createHostPort");
	}

	public NIConfigResult deleteHostPort(NISCSIHostPortID port) throws NIServerException {
		throw StandInConnection.unsupported("deleteHostPort");
	}

	public NIQueryKnownWWPNResult queryKnownWWPNs(NIESSID ess, int startSequence, int count) throws NIServerException {
		throw StandInConnection.unsupported("queryKnownWWPNs");
	}

	public NIQueryUnknownWWPNResult queryUnknownWWPNs(NIESSID ess, int startSequence, int count)
			throws NIServerException {
		throw StandInConnection.unsupported("queryUnknownWWPNs");
	}
}
