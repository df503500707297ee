package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a query of a management console's access states.
 */
public interface NIHMCAccessQueryResult extends NIResult {
}
