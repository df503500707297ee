package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIRealExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.NIVirtualExtentDescriptor;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * Extent descriptors of an extent pool.
 */
public class NIExtentDescriptorsResultImpl extends NIResultImpl implements NIExtentDescriptorsResult {

	/**
	 * The serialized form is tied to this value, so a change to the fields should come with a new
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	private final NIExtentPoolID extentPoolID;

	private final long numExtents;

	private final long volumeExtents;

	private final long repositoryExtents;

	private final long virtualCapacity;

	/**
	 * Not final: the first constructor leaves real and virtual null, and only the second one sets
	 * them.
	 */
	private NIRealExtentDescriptor real;

	private NIVirtualExtentDescriptor virtual;

	public NIExtentDescriptorsResultImpl(NIExtentPoolID extentPoolID, long numExtents, long volumeExtents,
			long repositoryExtents, long virtualCapacity, boolean successful, long code) {
		super(successful, code);
		this.extentPoolID = extentPoolID;
		this.numExtents = numExtents;
		this.volumeExtents = volumeExtents;
		this.repositoryExtents = repositoryExtents;
		this.virtualCapacity = virtualCapacity;
	}

	/**
	 * Descriptors as the device reports them.
	 *
	 * @param real the real capacity of the pool and what uses it, or null
	 * @param virtual the virtual capacity of its space-efficient storage and what uses it, or null
	 */
	public NIExtentDescriptorsResultImpl(boolean successful, long code, NIExtentPoolID extentPoolID, NIRealExtentDescriptor real,
			NIVirtualExtentDescriptor virtual) {
		// The counts are 0 here, so toString shows zeros; the device data is held in real and
		// virtual.
		this(extentPoolID, 0, 0, 0, 0, successful, code);
		this.real = real;
		this.virtual = virtual;
	}

	public NIVirtualExtentDescriptor getVirtualExtentDescriptor() {
		return virtual;
	}

	public NIExtentPoolID getExtentPoolID() {
		return extentPoolID;
	}

	/**
	 * Prints real and virtual as "null" when they were not given.
	 */
	public String toString() {
		return "NIExtentDescriptorsResult: [extentPool = " + extentPoolID + ", extents = " + numExtents
				+ ", volumeExtents = " + volumeExtents + ", repositoryExtents = " + repositoryExtents
				+ ", virtualCapacity = " + virtualCapacity + ", real = " + real + ", virtual = " + virtual + ", code = " + getCode() + "]";
	}
}
