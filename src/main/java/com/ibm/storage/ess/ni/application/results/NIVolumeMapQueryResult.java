package com.ibm.storage.ess.ni.application.results;

/**
 * The volumes of a volume group by their host numbers.
 */
public interface NIVolumeMapQueryResult extends NIResult {
}
