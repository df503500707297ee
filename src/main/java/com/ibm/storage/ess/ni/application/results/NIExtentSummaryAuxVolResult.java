package com.ibm.storage.ess.ni.application.results;

/**
 * Extent summary of an auxiliary volume: its extent pool and its number of extents.
 */
public interface NIExtentSummaryAuxVolResult extends NIResult {
}
