package com.ibm.storage.ess.ni.application.results;

/**
 * The ranks a volume has extents on and how many on each.
 */
public interface NIQueryRankExtentsResult extends NIResult {
}
