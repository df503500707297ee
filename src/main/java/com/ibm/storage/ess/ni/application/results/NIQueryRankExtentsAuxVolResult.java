package com.ibm.storage.ess.ni.application.results;

/**
 * The ranks an auxiliary volume has extents on and how many on each.
 */
public interface NIQueryRankExtentsAuxVolResult extends NIResult {
}
