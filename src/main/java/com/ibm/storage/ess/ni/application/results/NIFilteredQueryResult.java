package com.ibm.storage.ess.ni.application.results;

/**
 * The volumes of a query that pass a filter.
 */
public interface NIFilteredQueryResult extends NIConfigQueryResult {
}
