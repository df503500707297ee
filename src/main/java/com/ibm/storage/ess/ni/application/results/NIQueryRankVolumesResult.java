package com.ibm.storage.ess.ni.application.results;

/**
 * The volumes that have extents on a rank.
 */
public interface NIQueryRankVolumesResult extends NIResult {
}
