package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;

/**
 * A volume group: the volumes the host ports attached to it see.
 */
public class NIVolumeGroupImpl extends NIResourceImpl implements NIVolumeGroup, Comparable<NIVolumeGroup> {

	private static final long serialVersionUID = 1L;

	private final NIESSID ess;

	/**
	 * Not final. A group made by the first constructor has a null id until setID gives it the one
	 * the storage image assigned.
	 */
	private NIVolumeGroupID id;

	private final String name;

	private final NIVolumeGroupType type;

	private NIVolumeGroupVolumeList volumeList;

	/**
	 * A new group has no id until the storage image creates it; its volume list is empty and of
	 * the kind its type asks for.
	 */
	public NIVolumeGroupImpl(NIESSID ess, String name, NIVolumeGroupType type) {
		this.ess = ess;
		this.name = name;
		this.type = type;
		// Only the SCSI map 256 type gets the LUN-keyed list. Every other type, null included,
		// gets a mask list.
		this.volumeList = type instanceof NIVolumeGroupTypeSCSIMap256 ? new NIVolumeGroupSCSIMapImpl()
				: new NIVolumeGroupSCSIMaskImpl();
	}

	/**
	 * A group as the storage image reports it.
	 *
	 * @param volumeList its volumes, or null when they were not asked for
	 */
	public NIVolumeGroupImpl(NIVolumeGroupID id, String name, NIVolumeGroupType type, NIVolumeGroupVolumeList volumeList) {
		// The image is taken from the id, so this constructor needs a non-null id.
		this.ess = id.getESS();
		this.id = id;
		this.name = name;
		this.type = type;
		this.volumeList = volumeList;
	}

	public NIResourceID getID() {
		return id;
	}

	/**
	 * Unlike setVolumeGroupList, this setter does not call addChangedMethod.
	 */
	public void setID(NIVolumeGroupID id) {
		this.id = id;
	}

	public NIESSID getESS() {
		return ess;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return name;
	}

	public NIVolumeGroupType getType() {
		return type;
	}

	public NIVolumeGroupVolumeList getVolumeGroupList() {
		return volumeList;
	}

	/**
	 * The volumes of a group of this library are in its volume group list, so it has no older map.
	 */
	public NIVolumeMap getVolumeMap() {
		return null;
	}

	public void setVolumeGroupList(NIVolumeGroupVolumeList volumeList) {
		// addChangedMethod is called with this setter's name before the list is replaced.
		addChangedMethod("setVolumeGroupList");
		this.volumeList = volumeList;
	}

	/**
	 * Orders groups by the text of their ids, as a sorted map of groups needs.
	 */
	public int compareTo(NIVolumeGroup other) {
		// String.valueOf turns a null id into the text "null" instead of throwing. The order is by
		// text, so "10" sorts before "9".
		return String.valueOf(id).compareTo(String.valueOf(other.getID()));
	}

	public String toString() {
		// The list is null for a group reported without its volumes.
		return "NIVolumeGroup: [id = " + id + ", name = " + name + ", type = " + type + ", volumes = "
				+ (volumeList == null ? null : volumeList.getVolumesInVolumeGroup()) + "]";
	}
}
