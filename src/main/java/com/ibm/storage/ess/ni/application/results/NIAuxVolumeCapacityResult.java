package com.ibm.storage.ess.ni.application.results;

/**
 * The capacity an auxiliary volume of a type needs to give a requested size.
 */
public interface NIAuxVolumeCapacityResult extends NIResult {
}
