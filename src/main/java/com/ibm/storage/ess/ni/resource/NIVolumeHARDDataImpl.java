/*
 * Holds a fixed block volume's id and a raw Vector of its HARD extents, starting empty;
 * setHARDList replaces the whole list and records the change, and toString reports only the count.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.Vector;

/**
 * The HARD extents of a fixed block volume.
 */
public class NIVolumeHARDDataImpl extends NIResourceImpl implements NIVolumeHARDData {

	private static final long serialVersionUID = 1L;

	private final NIVolumeID id;

	private Vector hardList = new Vector();

	public NIVolumeHARDDataImpl(NIVolumeID id) {
		this.id = id;
	}

	public NIResourceID getID() {
		return id;
	}

	public Vector getHARDList() {
		// Returns the stored Vector itself, so edits through it change this object without any
		// change being recorded.
		return hardList;
	}

	public void setHARDList(Vector hardList) {
		this.hardList = hardList;
		addChangedMethod("setHARDList");
	}

	public String toString() {
		return id + ": " + hardList.size() + " HARD extents";
	}
}
