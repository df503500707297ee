package com.ibm.storage.ess.ni.application.results;

/**
 * Out-of-sync state of a Global Mirror session.
 */
public interface NIXDCOutOfSyncStatus extends NIResult {
}
