/*
 * Holds one disk drive module's id, array site, usage code, loop value and encryption flag in
 * final fields set only by the constructor; the getters return them unchanged and toString joins
 * all five into one line.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageDeviceFRUID;

/**
 * A disk drive module of the storage device.
 */
public class NIStorageDeviceFRUImpl extends NIResourceImpl implements NIStorageDeviceFRU {

	private static final long serialVersionUID = 1L;

	private final NIStorageDeviceFRUID id;

	private final NIArraySiteID arraySite;

	private final int diskUsage;

	private final int dualLoop;

	private final boolean diskEncryptionSupported;

	public NIStorageDeviceFRUImpl(NIStorageDeviceFRUID id, NIArraySiteID arraySite, int diskUsage, int dualLoop, boolean diskEncryptionSupported) {
		this.id = id;
		this.arraySite = arraySite;
		this.diskUsage = diskUsage;
		this.dualLoop = dualLoop;
		this.diskEncryptionSupported = diskEncryptionSupported;
	}

	/**
	 * Returns the FRU id typed as the general resource id, so a caller needing
	 * NIStorageDeviceFRUID must cast it.
	 */
	public NIResourceID getID() {
		return id;
	}

	public int getDiskUsage() {
		return diskUsage;
	}

	public NIArraySiteID getArraySite() {
		return arraySite;
	}

	public int getDualLoop() {
		return dualLoop;
	}

	public boolean isDiskEncryptionSupported() {
		return diskEncryptionSupported;
	}

	public String toString() {
		// Concatenation turns null ids into the text null, so this never fails on a missing array
		// site.
		return "NIStorageDeviceFRU: [id = " + id + ", arraySite = " + arraySite + ", diskUsage = " + diskUsage + ", dualLoop = "
				+ dualLoop + ", encryption = " + diskEncryptionSupported + "]";
	}
}
