package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

import java.io.Serializable;

/**
 * A configuration action an extent pool needs to hold a requested capacity, with the capacity it
 * gives.
 */
public class NIQueryConfigAction implements Serializable {

	/**
	 * The serialized form is tied to this value.
	 */
	private static final long serialVersionUID = 1L;

	private final String longName;
	/**
	 * Despite its name, shortName holds the run count that getNumTimeToRun returns.
	 */
	private final int shortName;
	private final NIAuxVolumeType auxVolumeType;
	private final NIAuxVolumeID auxVolume;
	private final long minCapacity;
	/**
	 * maxCapacity is shown only by toString, and getRequestedCapacity uses minCapacity.
	 */
	private final long maxCapacity;

	/**
	 * @param auxVolume the auxiliary volume the action is on, or null
	 */
	public NIQueryConfigAction(String longName, int shortName, NIAuxVolumeType auxVolumeType, NIAuxVolumeID auxVolume,
			long minCapacity, long maxCapacity) {
		this.longName = longName;
		this.shortName = shortName;
		this.auxVolumeType = auxVolumeType;
		this.auxVolume = auxVolume;
		this.minCapacity = minCapacity;
		this.maxCapacity = maxCapacity;
	}

	public String toString() {
		// "Create", 2, min 10 and max 20 print as "Create (2) <type> <volume> 10-20", and a null
		// auxVolume prints as "null".
		return longName + " (" + shortName + ") " + auxVolumeType + " " + auxVolume + " " + minCapacity + "-" + maxCapacity;
	}

	/**
	 * @return what is to be done: "Create" an auxiliary volume or "Expand" one
	 */
	public String getRecommendedAction() {
		return longName;
	}

	/**
	 * @return how many times the action is to be done
	 */
	public int getNumTimeToRun() {
		return shortName;
	}

	public NIAuxVolumeType getAuxVolType() {
		return auxVolumeType;
	}

	public NIAuxVolumeID getAuxVolID() {
		return auxVolume;
	}

	/**
	 * @return the capacity each run asks for: the least capacity that serves
	 */
	public long getRequestedCapacity() {
		return minCapacity;
	}
}
