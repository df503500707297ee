/*
 * Reports a pool's space-efficient repository: sizes, allocation, guaranteed space, warning and
 * threshold percentages, and several status flags. The short constructor fills only the resource,
 * success flag and code, leaving every other field at 0, false or null, while the long one sets
 * them all. Two ids are kept: resourceID, which the getters use, and extentPool, which only
 * toString prints. Only the repository allocation has a getter of its own; the rest appear through
 * toString.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The space-efficient repository of an extent pool with its sizes and the space allocated in it, in extents; the resource is the pool.
 */
public class NIQueryExtentPoolRepositoryAllocResultImpl extends NIResultImpl implements NIQueryExtentPoolRepositoryAllocResult {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and set by both constructors, so it is the one id present even in a result without
	 * data.
	 */
	private final NIResourceID resourceID;

	private NIExtentPoolID extentPool;

	private int warningPercentage;

	private int thresholdPercentage;

	private boolean repositoryConfigured;

	private boolean ckd;

	private boolean eseVolumesConfigured;

	private boolean repositoryAtWarning;

	private boolean noAvailableRealCapacity;

	private int poolSize;

	private int poolAllocated;

	private int repositorySize;

	private int repositoryAllocated;

	private int repositoryGuaranteed;

	private boolean repositoryNotAvailable;

	private boolean repositoryAtWarningDetailed;

	private boolean noAvailableRepositoryCapacity;

	/**
	 * An unsuccessful result, or one without data.
	 */
	public NIQueryExtentPoolRepositoryAllocResultImpl(NIResourceID resourceID, boolean successful, long code) {
		super(successful, code);
		this.resourceID = resourceID;
	}

	/**
	 * Takes sixteen values after the code, in field order. Neighbouring values of one type, such
	 * as the five ints from poolSize to repositoryGuaranteed, still compile when swapped, so the
	 * argument order must match the fields.
	 */
	public NIQueryExtentPoolRepositoryAllocResultImpl(NIResourceID resourceID, boolean successful, long code, NIExtentPoolID extentPool, int warningPercentage, int thresholdPercentage, boolean repositoryConfigured, boolean ckd, boolean eseVolumesConfigured, boolean repositoryAtWarning, boolean noAvailableRealCapacity, int poolSize, int poolAllocated, int repositorySize, int repositoryAllocated, int repositoryGuaranteed, boolean repositoryNotAvailable, boolean repositoryAtWarningDetailed, boolean noAvailableRepositoryCapacity) {
		super(successful, code);
		this.resourceID = resourceID;
		this.extentPool = extentPool;
		this.warningPercentage = warningPercentage;
		this.thresholdPercentage = thresholdPercentage;
		this.repositoryConfigured = repositoryConfigured;
		this.ckd = ckd;
		this.eseVolumesConfigured = eseVolumesConfigured;
		this.repositoryAtWarning = repositoryAtWarning;
		this.noAvailableRealCapacity = noAvailableRealCapacity;
		this.poolSize = poolSize;
		this.poolAllocated = poolAllocated;
		this.repositorySize = repositorySize;
		this.repositoryAllocated = repositoryAllocated;
		this.repositoryGuaranteed = repositoryGuaranteed;
		this.repositoryNotAvailable = repositoryNotAvailable;
		this.repositoryAtWarningDetailed = repositoryAtWarningDetailed;
		this.noAvailableRepositoryCapacity = noAvailableRepositoryCapacity;
	}

	public NIResourceID getResourceID() {
		return resourceID;
	}

	public NIExtentPoolID getExtentPoolID() {
		// Casts resourceID rather than returning extentPool. It throws ClassCastException when the
		// resource is some other kind of id, and returns null when resourceID is null.
		return (NIExtentPoolID) resourceID;
	}

	public int getAllocatedSpaceForExtentPoolRepository() {
		// Returns 0 for a result built with the short constructor, the same value as a repository
		// with nothing allocated.
		return repositoryAllocated;
	}

	public String toString() {
		// Prints every field, including extentPool alongside resource, and the success flag from
		// the superclass.
		return "NIQueryExtentPoolRepositoryAllocResult: [resource = " + resourceID + ", extentPool = " + extentPool + ", warningPercentage = " + warningPercentage + ", thresholdPercentage = " + thresholdPercentage + ", repositoryConfigured = " + repositoryConfigured + ", ckd = " + ckd + ", eseVolumesConfigured = " + eseVolumesConfigured + ", repositoryAtWarning = " + repositoryAtWarning + ", noAvailableRealCapacity = " + noAvailableRealCapacity + ", poolSize = " + poolSize + ", poolAllocated = " + poolAllocated + ", repositorySize = " + repositorySize + ", repositoryAllocated = " + repositoryAllocated + ", repositoryGuaranteed = " + repositoryGuaranteed + ", repositoryNotAvailable = " + repositoryNotAvailable + ", repositoryAtWarningDetailed = " + repositoryAtWarningDetailed + ", noAvailableRepositoryCapacity = " + noAvailableRepositoryCapacity + ", successful = " + isSuccessful() + ", code = " + getCode() + "]";
	}
}
