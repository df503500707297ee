/*
 * Holds one array's rank, serial number, RAID level, array sites and disk traits as final fields
 * that the constructor sets once. The class adds getters for just the id, RAID type and array
 * sites, and toString prints every field.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

import java.util.Arrays;

/**
 * An array, its rank, array sites and disks.
 */
public class NIArrayImpl extends NIResourceImpl implements NIArray {

	private static final long serialVersionUID = 1L;

	private final NIArrayID id;
	private final NIRankID rank;
	private final String serialNumber;
	private final NIRaidType raidType;
	/**
	 * Both arrays are stored as passed without a copy, so a caller that later changes its array
	 * changes what this object reports.
	 */
	private final NIArraySiteConfiguration[] arraySiteConfiguration;
	private final NIArraySiteID[] arraySites;
	private final int daPair;
	private final int diskCapacity;
	private final int diskRPM;
	private final String diskInterfaceType;
	private final int diskInterfaceRate;
	private final int diskClass;
	private final int status;
	private final int rankPosition;
	private final int dataState;
	private final boolean dataEncryption;

	public NIArrayImpl(NIArrayID id, NIRankID rank, String serialNumber, NIRaidType raidType,
			NIArraySiteConfiguration[] arraySiteConfiguration, NIArraySiteID[] arraySites, int daPair, int diskCapacity,
			int diskRPM, String diskInterfaceType, int diskInterfaceRate, int diskClass, int status, int rankPosition,
			int dataState, boolean dataEncryption) {
		this.id = id;
		this.rank = rank;
		this.serialNumber = serialNumber;
		this.raidType = raidType;
		this.arraySiteConfiguration = arraySiteConfiguration;
		this.arraySites = arraySites;
		this.daPair = daPair;
		this.diskCapacity = diskCapacity;
		this.diskRPM = diskRPM;
		this.diskInterfaceType = diskInterfaceType;
		this.diskInterfaceRate = diskInterfaceRate;
		this.diskClass = diskClass;
		this.status = status;
		this.rankPosition = rankPosition;
		this.dataState = dataState;
		this.dataEncryption = dataEncryption;
	}

	public NIResourceID getID() {
		return id;
	}

	public NIRaidType getRaidType() {
		return raidType;
	}

	/**
	 * Returns the stored array itself, so writing into the result alters this object's array
	 * sites.
	 */
	public NIArraySiteID[] getArraySites() {
		return arraySites;
	}

	public String toString() {
		// Arrays.asList prints each array as a bracketed, comma-separated list, and a null array
		// makes it throw NullPointerException. raidType prints as RAID- plus its level, e.g. 5
		// gives RAID-5, and the disk interface joins type and rate with a slash, e.g. type T and
		// rate 6 give T/6.
		return "NIArray: [id = " + id + ", rank = " + rank + ", serialNumber = " + serialNumber + ", raidType = " + raidType
				+ ", arraySites = " + Arrays.asList(arraySites) + ", configuration = " + Arrays.asList(arraySiteConfiguration)
				+ ", daPair = " + daPair + ", diskCapacity = " + diskCapacity + ", diskRPM = " + diskRPM + ", diskInterface = "
				+ diskInterfaceType + "/" + diskInterfaceRate + ", diskClass = " + diskClass + ", status = " + status
				+ ", rankPosition = " + rankPosition + ", dataState = " + dataState + ", dataEncryption = " + dataEncryption + "]";
	}
}
