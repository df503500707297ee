package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMask;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import java.io.Serializable;
import java.util.Vector;

/**
 * Volume list of a SCSI mask volume group.
 */
public class NIVolumeGroupSCSIMaskImpl implements NIVolumeGroupSCSIMask, Serializable {

	private static final long serialVersionUID = 1L;

	/** Highest number of volumes in a mask group. */
	public static final int MAX_VOLUMES = 4096;

	/**
	 * Keeps the order volumes were added. contains and remove scan the whole list.
	 */
	private final Vector<NIVolumeID> volumes = new Vector<NIVolumeID>();

	public int add(NIVolumeID volume) {
		if (volume == null) {
			return ADD_NULL_PARAMETER;
		}
		// Checked before the size, so re-adding a member of a full group reports already member.
		if (volumes.contains(volume)) {
			return ADD_ALREADY_MEMBER;
		}
		if (volumes.size() >= MAX_VOLUMES) {
			return ADD_LIST_FULL;
		}
		volumes.add(volume);
		return ADD_OK;
	}

	public boolean contains(NIVolumeID volume) {
		return volumes.contains(volume);
	}

	public boolean remove(NIVolumeID volume) {
		return volumes.remove(volume);
	}

	public int size() {
		return volumes.size();
	}

	public Vector<NIVolumeID> getVolumesInVolumeGroup() {
		// A copy, so callers cannot change the group through it.
		return new Vector<NIVolumeID>(volumes);
	}

	/**
	 * A mask group addresses a volume by its id, so its LUN id is the LSS and volume number:
	 * volume <code>1090</code> has LUN id 0x1090.
	 */
	public int[] getLunIDsOfVolsInGroup() {
		int[] ids = new int[volumes.size()];
		for (int i = 0; i < ids.length; i++) {
			NIVolumeID volume = volumes.get(i);
			// The volume number must fit in 8 bits, or it overlaps the LSS bits. A null entry here
			// would throw.
			ids[i] = (volume.getLSS().getLSSNumber() << 8) | volume.getVolNumber();
		}
		return ids;
	}
}
