/*
 * Keeps a storage server's id, code level, location code and partition name in final fields set
 * once by the constructor; the getters return them unchanged.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;

/**
 * A storage server of a storage image: the partition that runs it, where the console reaches it
 * and its code level.
 */
public class NIStorageServerImpl extends NIResourceImpl implements NIStorageServer {

	private static final long serialVersionUID = 1L;

	private final NIStorageServerID id;

	private final NIVersion licVersion;

	private final String locationCode;

	private final String lparName;

	public NIStorageServerImpl(NIStorageServerID id, NIVersion licVersion, String locationCode, String lparName) {
		this.id = id;
		this.licVersion = licVersion;
		this.locationCode = locationCode;
		this.lparName = lparName;
	}

	public NIResourceID getID() {
		return id;
	}

	public NIVersion getLICVersion() {
		return licVersion;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public String getLparName() {
		return lparName;
	}

	public String toString() {
		// Puts the partition name before the location and the code level last; null fields print
		// as the text null rather than throwing.
		return "NIStorageServerImpl[" + id + ", " + lparName + " at " + locationCode + ", LIC " + licVersion + "]";
	}
}
