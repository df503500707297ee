/*
 * Holds a host port definition, used both for creating a port and for reporting one from an event.
 * The first constructor builds a port that has no id, volume group or port mask yet; the second
 * constructor calls it and then fills those in from the event. Seven setters, from host type
 * through logical block size, record their names through addChangedMethod so that a modify can
 * tell which were set. setID records nothing.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyScsiFcp;

/**
 * A SCSI host port: the WWPN of a host's port and the volume group it sees.
 */
public class NISCSIHostPortImpl extends NIResourceImpl implements NISCSIHostPort {

	private static final long serialVersionUID = 1L;

	private final NIESSID ess;

	/**
	 * This is not final, because a port made by the first constructor gets its id later through
	 * setID.
	 */
	private NISCSIHostPortID id;

	private final long wwpn;

	private String hostType;

	private final String name;

	private final String description;

	private NIVolumeGroupID volumeGroup;

	private NIPortMask portMask;

	/**
	 * portGroup, addressDiscovery and logicalBlockSize are set by neither constructor and stay 0
	 * until their setters run.
	 */
	private int portGroup;

	private NIFabricTopologyScsiFcp attachingPortTopology;

	private int addressDiscovery;

	private int logicalBlockSize;

	/**
	 * A new port has no id until the storage image creates it.
	 */
	public NISCSIHostPortImpl(NIESSID ess, long wwpn, String hostType, String name, String description) {
		this.ess = ess;
		this.wwpn = wwpn;
		this.hostType = hostType;
		this.name = name;
		this.description = description;
	}

	/**
	 * A port as the server reports it in an event. Its notes, alias, state, speed and I/O port id
	 * are not kept; fibre channel SCSI is the one topology the library names.
	 */
	public NISCSIHostPortImpl(NISCSIHostPortID id, long wwpn, NIVolumeGroupID volumeGroup, String description,
			String name, String notes, String alias, int state, int speed, NIFabricTopology topology, int portID,
			NIPortMask portMask) {
		// id must not be null here, since its ESS is read before anything is stored. The host type
		// is passed as null.
		this(id.getESS(), wwpn, null, name, description);
		this.id = id;
		this.volumeGroup = volumeGroup;
		// The cast throws ClassCastException for a topology of any other class. A null topology
		// passes through and leaves the topology unset.
		this.attachingPortTopology = (NIFabricTopologyScsiFcp) topology;
		this.portMask = portMask;
	}

	public NIResourceID getID() {
		return id;
	}

	public void setID(NISCSIHostPortID id) {
		// Unlike the other setters, this records nothing, so getSetMethods does not list an id
		// change.
		this.id = id;
	}

	public NIESSID getESS() {
		return ess;
	}

	public long getWWPN() {
		return wwpn;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getHostType() {
		return hostType;
	}

	public void setHostType(String hostType) {
		addChangedMethod("setHostType");
		this.hostType = hostType;
	}

	public NIVolumeGroupID getVolumeGroup() {
		return volumeGroup;
	}

	public void setVolumeGroup(NIVolumeGroupID volumeGroup) {
		addChangedMethod("setVolumeGroup");
		this.volumeGroup = volumeGroup;
	}

	public NIPortMask getPortMask() {
		return portMask;
	}

	public void setPortMask(NIPortMask portMask) {
		addChangedMethod("setPortMask");
		this.portMask = portMask;
	}

	public int getPortGroup() {
		return portGroup;
	}

	public void setPortGroup(int portGroup) {
		// Repeated calls record the name only once, because the base class skips a name it already
		// holds.
		addChangedMethod("setPortGroup");
		this.portGroup = portGroup;
	}

	public NIFabricTopologyScsiFcp getAttachingPortTopology() {
		return attachingPortTopology;
	}

	public void setAttachingPortTopology(NIFabricTopologyScsiFcp topology) {
		addChangedMethod("setAttachingPortTopology");
		this.attachingPortTopology = topology;
	}

	public int getAddressDiscovery() {
		return addressDiscovery;
	}

	public void setAddressDiscovery(int addressDiscovery) {
		addChangedMethod("setAddressDiscovery");
		this.addressDiscovery = addressDiscovery;
	}

	public int getLogicalBlockSize() {
		return logicalBlockSize;
	}

	public void setLogicalBlockSize(int logicalBlockSize) {
		addChangedMethod("setLogicalBlockSize");
		this.logicalBlockSize = logicalBlockSize;
	}

	public String toString() {
		// The WWPN prints in uppercase hex without leading zeros, so 0x0A prints as A.
		return "NISCSIHostPort: [id = " + id + ", wwpn = " + Long.toHexString(wwpn).toUpperCase() + ", hostType = "
				+ hostType + ", volumeGroup = " + volumeGroup + ", topology = " + attachingPortTopology
				+ ", addressDiscovery = " + addressDiscovery + ", logicalBlockSize = " + logicalBlockSize + "]";
	}
}
