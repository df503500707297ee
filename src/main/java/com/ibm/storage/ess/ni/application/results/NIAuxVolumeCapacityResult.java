package com.ibm.storage.ess.ni.application.results;

/**
 * The capacity an auxiliary (repository or virtual rank) volume takes for a requested size.
 */
public interface NIAuxVolumeCapacityResult extends NIResult {
}
