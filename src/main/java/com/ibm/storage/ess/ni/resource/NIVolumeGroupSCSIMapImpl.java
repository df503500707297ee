/*
 * Keeps a SCSI map group's volumes in a LinkedHashMap from volume to LUN id, each LUN distinct and
 * within 0 to 255. Every add ends in the two-argument add, which checks null, membership,
 * fullness, LUN range and LUN use in that order and returns the first matching status; the
 * one-argument add first picks the lowest free LUN. getVolumesInVolumeGroup and
 * getLunIDsOfVolsInGroup both follow insertion order, so index i of each names the same volume,
 * while getMapContents lays volumes out by LUN.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Volume list of a SCSI map volume group.
 */
public class NIVolumeGroupSCSIMapImpl implements NIVolumeGroupSCSIMap, Serializable {

	private static final long serialVersionUID = 1L;

	/** Highest number of volumes, and the bound of the LUN ids. */
	public static final int MAX_VOLUMES = 256;

	private final Map<NIVolumeID, Integer> luns = new LinkedHashMap<NIVolumeID, Integer>();

	/**
	 * Adds the volume at the lowest free LUN id.
	 */
	public int add(NIVolumeID volume) {
		// Scans upward from LUN 0, so with LUNs 0 and 2 taken the volume gets LUN 1; containsValue
		// is linear, so this is up to 256 scans of the map.
		for (int lun = 0; lun < MAX_VOLUMES; lun++) {
			if (!luns.containsValue(lun)) {
				return add(volume, lun);
			}
		}
		// Reached only when all 256 LUNs are taken; a null volume still reports the null status
		// rather than full.
		return volume == null ? ADD_NULL_PARAMETER : ADD_LIST_FULL;
	}

	public int add(NIVolumeID volume, int lunID) {
		if (volume == null) {
			return ADD_NULL_PARAMETER;
		}
		if (luns.containsKey(volume)) {
			return ADD_ALREADY_MEMBER;
		}
		// Membership is checked first, so re-adding a volume to a full group reports it as already
		// a member.
		if (luns.size() >= MAX_VOLUMES) {
			return ADD_LIST_FULL;
		}
		if (lunID < 0 || lunID >= MAX_VOLUMES) {
			return ADD_INVALID_LUN;
		}
		if (luns.containsValue(lunID)) {
			return ADD_LUN_IN_USE;
		}
		luns.put(volume, lunID);
		return ADD_OK;
	}

	public int getLunID(NIVolumeID volume) {
		Integer lun = luns.get(volume);
		// Gives -1 for a volume not in the group, since real LUN ids start at 0.
		return lun == null ? -1 : lun;
	}

	public boolean contains(NIVolumeID volume) {
		return luns.containsKey(volume);
	}

	public boolean remove(NIVolumeID volume) {
		return luns.remove(volume) != null;
	}

	public int size() {
		return luns.size();
	}

	public Vector<NIVolumeID> getVolumesInVolumeGroup() {
		return new Vector<NIVolumeID>(luns.keySet());
	}

	public int[] getLunIDsOfVolsInGroup() {
		int[] ids = new int[luns.size()];
		int i = 0;
		for (Integer lun : luns.values()) {
			ids[i++] = lun;
		}
		return ids;
	}

	public List<NIVolumeID> getMapContents() {
		List<NIVolumeID> map = new ArrayList<NIVolumeID>();
		for (Map.Entry<NIVolumeID, Integer> entry : luns.entrySet()) {
			// Pads with nulls until the entry's LUN has a slot: volumes at LUNs 0 and 3 give [v0,
			// null, null, v3], one longer than the highest LUN.
			while (map.size() <= entry.getValue()) {
				map.add(null);
			}
			map.set(entry.getValue(), entry.getKey());
		}
		return map;
	}
}
