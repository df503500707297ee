package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;

/**
 * A disk drive module (DDM) of the storage device, a field replaceable unit.
 */
public interface NIStorageDeviceFRU extends NIResource {

	/**
	 * @return what the disk is used for: 2 for a disk of an array site
	 */
	public int getDiskUsage();

	/**
	 * @return the array site the disk is in, or null
	 */
	public NIArraySiteID getArraySite();

	/**
	 * @return the loops of the device adapter the disk is on, as a bit mask
	 */
	public int getDualLoop();

	/**
	 * Whether this disk module supports encryption, reported for each disk on its own.
	 */
	public boolean isDiskEncryptionSupported();
}
