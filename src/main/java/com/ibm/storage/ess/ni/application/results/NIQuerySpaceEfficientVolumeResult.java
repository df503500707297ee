package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a query of the space allocation of a space efficient volume.
 */
public interface NIQuerySpaceEfficientVolumeResult extends NIConfigResult {
}
