package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a query of whether a volume is still being initialized by a flash copy.
 */
public interface NIQueryVolInitStatus extends NIResult {
}
