// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NILoginDescriptor;
import com.ibm.storage.ess.ni.application.results.NIQueryHostUserNamesResult;
import com.ibm.storage.ess.ni.application.results.NIQueryKnownWWPNResult;
import com.ibm.storage.ess.ni.application.results.NIQueryUnknownWWPNResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NILoginDescriptorImpl;
import com.ibm.storage.ess.ni.results.NIQueryHostUserNamesResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryWWPNResultImpl;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * SCSI host ports of the connected storage image, handed out as copies, and the logins of host
 * ports the image sees.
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

	/**
	 * Gives the image's host port of that id the host type, the volume group and the other
	 * settings of the given one.
	 */
	public NIConfigResult modifyHostPort(NISCSIHostPort port) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NISCSIHostPortID id = (NISCSIHostPortID) port.getID();
			NISCSIHostPortImpl p = id == null || !image.isMine(id) ? null : image.hostPorts.get(id.getPortNumber());
			if (p == null || !hasGroup(image, port))
				return new NIConfigResultImpl(id, false, StorageImage.ERR_NOT_FOUND);
			set(p, port);
			return new NIConfigResultImpl(id, true, 0);
		}
	}

	/** Whether the image has the volume group of the port, if it names one. */
	private static boolean hasGroup(StorageImage image, NISCSIHostPort port) {
		NIVolumeGroupID group = port.getVolumeGroup();
		return group == null || image.volumeGroups.containsKey(group.getVolumeGroupNumber());
	}

	/** Gives the image's port p the settings of the requested port. */
	private static void set(NISCSIHostPortImpl p, NISCSIHostPort port) {
		p.setHostType(port.getHostType());
		p.setVolumeGroup(port.getVolumeGroup());
		p.setPortMask(port.getPortMask());
		if (port instanceof NISCSIHostPortImpl) {
			NISCSIHostPortImpl settings = (NISCSIHostPortImpl) port;
			p.setPortGroup(settings.getPortGroup());
			p.setAttachingPortTopology(settings.getAttachingPortTopology());
			p.setAddressDiscovery(settings.getAddressDiscovery());
			p.setLogicalBlockSize(settings.getLogicalBlockSize());
		}
	}

	/**
	 * Defines a host port of a WWPN no host port of the image has yet, at the lowest free port
	 * number.
	 */
	public NIConfigCreatedResult createHostPort(NISCSIHostPort port) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			int number = 0;
			while (image.hostPorts.containsKey(number))
				number++;
			NISCSIHostPortID id = new NISCSIHostPortID(image.essid, number);
			if (!hasGroup(image, port))
				return new NIConfigCreatedResultImpl(null, false, StorageImage.ERR_NOT_FOUND);
			if (image.isKnown(port.getWWPN()))
				return new NIConfigCreatedResultImpl(null, false, StorageImage.ERR_STATE);
			NISCSIHostPortImpl p = new NISCSIHostPortImpl(image.essid, port.getWWPN(), port.getHostType(),
					port.getName(), port instanceof NISCSIHostPortImpl ? ((NISCSIHostPortImpl) port).getDescription()
							: null);
			p.setID(id);
			set(p, port);
			image.hostPorts.put(number, p);
			return new NIConfigCreatedResultImpl(id, true, 0);
		}
	}

	public NIConfigResult deleteHostPort(NISCSIHostPortID port) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			boolean found = image.isMine(port) && image.hostPorts.remove(port.getPortNumber()) != null;
			return new NIConfigResultImpl(port, found, found ? 0 : StorageImage.ERR_NOT_FOUND);
		}
	}

	/** The logins, from the start'th on and at most count, of WWPNs that a host port has. */
	public NIQueryKnownWWPNResult queryKnownWWPNs(NIESSID ess, int startSequence, int count) throws NIServerException {
		return logins(ess, startSequence, count, true);
	}

	/** The logins, from the start'th on and at most count, of WWPNs that no host port has. */
	public NIQueryUnknownWWPNResult queryUnknownWWPNs(NIESSID ess, int startSequence, int count)
			throws NIServerException {
		return logins(ess, startSequence, count, false);
	}

	private NIQueryWWPNResultImpl logins(NIESSID ess, int start, int count, boolean known) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			if (!image.essid.equals(ess))
				return new NIQueryWWPNResultImpl(new NILoginDescriptor[0], true, false, StorageImage.ERR_NOT_FOUND);
			List<NILoginDescriptor> found = new ArrayList<NILoginDescriptor>();
			for (StorageImage.Login l : image.logins)
				if (image.isKnown(l.wwpn) == known)
					found.add(new NILoginDescriptorImpl(l.wwpn, new NIHostPortID(image.essid, l.port)));
			int from = Math.min(start, found.size());
			int to = Math.min(from + count, found.size());
			List<NILoginDescriptor> batch = found.subList(from, to);
			return new NIQueryWWPNResultImpl(batch.toArray(new NILoginDescriptor[batch.size()]), to == found.size(),
					true, 0);
		}
	}

	/** The names of the image's host ports, each once. */
	public NIQueryHostUserNamesResult queryHostUserNames(NIESSID ess) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			Set<String> names = new LinkedHashSet<String>();
			if (image.essid.equals(ess))
				for (NISCSIHostPortImpl p : image.hostPorts.values())
					if (p.getName() != null)
						names.add(p.getName());
			return new NIQueryHostUserNamesResultImpl(names.toArray(new String[names.size()]), true, 0);
		}
	}
}
