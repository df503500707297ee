package com.ibm.storage.ess.ni.application.results;

/**
 * How the extents of a rank are used.
 */
public interface NIExtentUsageResult extends NIResult {
}
