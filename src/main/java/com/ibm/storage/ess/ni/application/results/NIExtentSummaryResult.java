package com.ibm.storage.ess.ni.application.results;

/**
 * Extent summary of an extent pool.
 */
public interface NIExtentSummaryResult extends NIResult {
}
