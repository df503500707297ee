package com.ibm.storage.ess.ni.application.results;

/**
 * Extent descriptors of an extent pool.
 */
public interface NIExtentDescriptorsResult extends NIResult {
}
