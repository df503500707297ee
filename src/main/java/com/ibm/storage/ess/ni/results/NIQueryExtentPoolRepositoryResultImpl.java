/*
 * Reports a pool's space-efficient repository settings: the warning and threshold percentages,
 * plus flags for whether a repository is configured, the ckd flag, eseVolumesConfigured, and
 * whether real capacity is at warning or used up. The short constructor sets only the resource,
 * success and code, leaving the rest at 0, false or null, while the long one sets everything.
 * getResourceID is the only accessor; the other values surface only through toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The space-efficient repository of an extent pool as the device reports it; the resource is the pool, or the storage image when the query failed.
 */
public class NIQueryExtentPoolRepositoryResultImpl extends NIResultImpl implements NIQueryExtentPoolRepositoryResult {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and the only id set by both constructors; extentPool is a separate field that
	 * getResourceID never reads.
	 */
	private final NIResourceID resourceID;

	private NIExtentPoolID extentPool;

	private int warningPercentage;

	private int thresholdPercentage;

	private boolean repositoryConfigured;

	private boolean ckd;

	private boolean eseVolumesConfigured;

	private boolean realCapacityAtWarning;

	private boolean noAvailableRealCapacity;

	/**
	 * An unsuccessful result, or one without data.
	 */
	public NIQueryExtentPoolRepositoryResultImpl(NIResourceID resourceID, boolean successful, long code) {
		super(successful, code);
		this.resourceID = resourceID;
	}

	/**
	 * Takes eight values after the code, in field order. The five booleans that end the list still
	 * compile if swapped, so their order must match the fields.
	 */
	public NIQueryExtentPoolRepositoryResultImpl(NIResourceID resourceID, boolean successful, long code, NIExtentPoolID extentPool, int warningPercentage, int thresholdPercentage, boolean repositoryConfigured, boolean ckd, boolean eseVolumesConfigured, boolean realCapacityAtWarning, boolean noAvailableRealCapacity) {
		super(successful, code);
		this.resourceID = resourceID;
		this.extentPool = extentPool;
		this.warningPercentage = warningPercentage;
		this.thresholdPercentage = thresholdPercentage;
		this.repositoryConfigured = repositoryConfigured;
		this.ckd = ckd;
		this.eseVolumesConfigured = eseVolumesConfigured;
		this.realCapacityAtWarning = realCapacityAtWarning;
		this.noAvailableRealCapacity = noAvailableRealCapacity;
	}

	public NIResourceID getResourceID() {
		return resourceID;
	}

	public String toString() {
		return "NIQueryExtentPoolRepositoryResult: [resource = " + resourceID + ", extentPool = " + extentPool + ", warningPercentage = " + warningPercentage + ", thresholdPercentage = " + thresholdPercentage + ", repositoryConfigured = " + repositoryConfigured + ", ckd = " + ckd + ", eseVolumesConfigured = " + eseVolumesConfigured + ", realCapacityAtWarning = " + realCapacityAtWarning + ", noAvailableRealCapacity = " + noAvailableRealCapacity + ", successful = " + isSuccessful() + ", code = " + getCode() + "]";
	}
}
