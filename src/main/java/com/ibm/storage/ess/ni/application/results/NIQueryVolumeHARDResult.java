package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a query of the HARD extents of one volume.
 */
public interface NIQueryVolumeHARDResult extends NIResult {
}
