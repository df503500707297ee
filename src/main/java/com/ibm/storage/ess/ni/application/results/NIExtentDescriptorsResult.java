package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * Extent descriptors of an extent pool: its real extents, what uses them, and the virtual
 * capacity of its space-efficient storage.
 */
public interface NIExtentDescriptorsResult extends NIResult {

	/**
	 * Pool the descriptors describe; getVirtualExtentDescriptor may return null.
	 */
	public NIExtentPoolID getExtentPoolID();

	/**
	 * @return the virtual capacity of the space-efficient storage and what uses it, or null
	 */
	public NIVirtualExtentDescriptor getVirtualExtentDescriptor();
}
