package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * An array: array sites bound together at a RAID level.
 */
public interface NIArray extends NIResource {

	public NIRaidType getRaidType();

	/**
	 * One entry for each array site bound into the array.
	 */
	public NIArraySiteID[] getArraySites();
}
