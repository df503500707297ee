package com.ibm.storage.ess.ni.application.results;

/**
 * Progress of a data collection on a storage system part.
 */
public interface NIHarvestProgressResult extends NIResult {
}
