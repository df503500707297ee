/*
 * Holds a performance group id and a profile number, both fixed at construction, with getID and a
 * short toString.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A performance group and the number of the performance profile it uses.
 */
public class NIPerformanceGroupImpl extends NIResourceImpl implements NIPerformanceGroup {

	private static final long serialVersionUID = 1L;

	private final NIPerformanceGroupID id;

	private final int profile;

	public NIPerformanceGroupImpl(NIPerformanceGroupID id, int profile) {
		this.id = id;
		this.profile = profile;
	}

	public NIResourceID getID() {
		return id;
	}

	public String toString() {
		// This uses the id's own text with the profile appended, so profile 3 yields the id
		// followed by " (profile 3)".
		return id + " (profile " + profile + ")";
	}
}
