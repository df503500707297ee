/*
 * Holds the volumes with extents on one rank as a raw List, kept as given, next to the rank's
 * resource identifier and the base class's success flag and code.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryRankVolumesResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.List;

/**
 * The volumes that have extents on a rank; the resource is the rank.
 */
public class NIQueryRankVolumesResultImpl extends NIResultImpl implements NIQueryRankVolumesResult {

	private static final long serialVersionUID = 1L;

	private final NIResourceID resourceID;

	private final List volumes;

	public NIQueryRankVolumesResultImpl(NIResourceID resourceID, List volumes, boolean successful, long code) {
		super(successful, code);
		this.resourceID = resourceID;
		this.volumes = volumes;
	}

	public NIResourceID getResourceID() {
		return resourceID;
	}

	public String toString() {
		// The list prints through its own toString, for example [V1, V2], or as null when none was
		// given.
		return "NIQueryRankVolumesResult: [resource = " + resourceID + ", volumes = " + volumes + ", successful = " + isSuccessful() + ", code = " + getCode() + "]";
	}
}
