/*
 * Holds one array site as a value. Every field except dualLoop is set once by the constructor and
 * never changes. getID hands back the site id, and toString writes all fields on one line.
 * dualLoop is filled in afterwards through setDualLoop and stays 0 until then. Nothing here calls
 * addChangedMethod, so a site records no changed setters.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Arrays;

/**
 * An array site: a group of disks of one device adapter pair, and the array it is in.
 */
public class NIArraySiteImpl extends NIResourceImpl implements NIResource {

	private static final long serialVersionUID = 1L;

	private final NIArraySiteID id;
	private final NIArrayID array;
	private final String[] diskSerialNumbers;
	private final int daPair;
	private final int diskCapacity;
	private final int diskRPM;
	private final String diskInterfaceType;
	private final long diskInterfaceRate;
	private final int diskClass;
	private final int numberRequiredSpares;
	private final int status;
	private final int arrayPosition;
	private final boolean dataEncryption;

	/**
	 * This is the one mutable field. It is not a constructor argument, so a new site reports 0
	 * here until setDualLoop runs.
	 */
	private int dualLoop;

	/**
	 * @param array the array the site is in, or null
	 */
	public NIArraySiteImpl(NIArraySiteID id, NIArrayID array, String[] diskSerialNumbers, int daPair, int diskCapacity,
			int diskRPM, String diskInterfaceType, long diskInterfaceRate, int diskClass, int numberRequiredSpares, int status,
			int arrayPosition, boolean dataEncryption) {
		this.id = id;
		this.array = array;
		// The array is kept as given, not copied, so later changes by the caller show up in
		// toString.
		this.diskSerialNumbers = diskSerialNumbers;
		this.daPair = daPair;
		this.diskCapacity = diskCapacity;
		this.diskRPM = diskRPM;
		this.diskInterfaceType = diskInterfaceType;
		this.diskInterfaceRate = diskInterfaceRate;
		this.diskClass = diskClass;
		this.numberRequiredSpares = numberRequiredSpares;
		this.status = status;
		this.arrayPosition = arrayPosition;
		this.dataEncryption = dataEncryption;
	}

	public NIResourceID getID() {
		return id;
	}

	/**
	 * @param dualLoop the loops of the device adapter the site's disks are on, as a bit mask
	 */
	public void setDualLoop(int dualLoop) {
		// This is a plain assignment with no addChangedMethod call, so getSetMethods never lists
		// this change.
		this.dualLoop = dualLoop;
	}

	public String toString() {
		// The disks are printed through Arrays.asList, so serials A and B appear as [A, B]. The
		// interface type and rate are joined by a slash, so type T at rate 4 appears as T/4.
		return "NIArraySite: [id = " + id + ", array = " + array + ", disks = " + Arrays.asList(diskSerialNumbers) + ", daPair = "
				+ daPair + ", diskCapacity = " + diskCapacity + ", diskRPM = " + diskRPM + ", diskInterface = " + diskInterfaceType
				+ "/" + diskInterfaceRate + ", diskClass = " + diskClass + ", requiredSpares = " + numberRequiredSpares
				+ ", status = " + status + ", arrayPosition = " + arrayPosition + ", dataEncryption = " + dataEncryption + ", dualLoop = " + dualLoop + "]";
	}
}
