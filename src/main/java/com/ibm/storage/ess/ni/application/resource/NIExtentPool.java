package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * An extent pool.
 */
public interface NIExtentPool extends NIResource {

	public NIExtentType getExtentType();

	/**
	 * Counts volumes in the pool, while getNumExtents counts its extents, free and used, as a
	 * long.
	 */
	public int getNumVolumes();

	/**
	 * @return the extents of the pool, free or in use
	 */
	public long getNumExtents();

	/**
	 * @return the encryption group of the pool, number 0 for none
	 */
	public NIEncryptionGroupID getEncryptionGroupID();
}
