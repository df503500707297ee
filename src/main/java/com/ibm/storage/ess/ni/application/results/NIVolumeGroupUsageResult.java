package com.ibm.storage.ess.ni.application.results;

/**
 * Which volumes of a range a volume group uses.
 */
public interface NIVolumeGroupUsageResult extends NIResult {
}
