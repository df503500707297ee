package com.ibm.storage.ess.ni.application.results;

/**
 * The space-efficient repository of an extent pool as the device reports it: its warning and threshold percentages and whether it and space-efficient volumes are configured.
 */
public interface NIQueryExtentPoolRepositoryResult extends NIResult {
}
