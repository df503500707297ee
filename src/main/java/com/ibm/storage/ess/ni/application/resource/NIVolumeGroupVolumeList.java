package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import java.util.Vector;

/**
 * The volumes of a volume group.
 */
public interface NIVolumeGroupVolumeList {

	/** The volume was added. */
	public static final int ADD_OK = 1;

	/** The volume was not added: the list is full. */
	public static final int ADD_LIST_FULL = 2;

	/** The volume was not added: no volume was given. */
	public static final int ADD_NULL_PARAMETER = 3;

	/** The volume was not added: the LUN id is out of range. */
	public static final int ADD_INVALID_LUN = 4;

	/** The volume was not added: the LUN id is in use. */
	public static final int ADD_LUN_IN_USE = 5;

	/** The volume was not added: it is in the list already. */
	public static final int ADD_ALREADY_MEMBER = 6;

	/**
	 * @return one of the ADD_ codes
	 */
	public int add(NIVolumeID volume);

	/**
	 * add reports failure by code rather than by throwing; an existing member gives
	 * ADD_ALREADY_MEMBER.
	 */
	public boolean contains(NIVolumeID volume);

	/**
	 * @return whether the volume was in the list
	 */
	public boolean remove(NIVolumeID volume);

	/**
	 * Count of volumes in the list, not the highest LUN id in use.
	 */
	public int size();

	public Vector<NIVolumeID> getVolumesInVolumeGroup();
}
