package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * A rank: an array of disks whose extents the extent pools draw from.
 */
public interface NIRank extends NIResource {

	/**
	 * How saturated the rank's disks are with work.
	 */
	public int getRankSaturation();

	/**
	 * Arrays that make up the rank, so a rank may hold more than one.
	 */
	public NIArrayID[] getArrays();

	public NIExtentType getExtentType();

	/**
	 * Same id type NIExtentPool uses, where number 0 means no encryption group.
	 */
	public NIEncryptionGroupID getEncryptionGroupID();
}
