package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a creation; the resource id is the one the server gave the new resource.
 */
public interface NIConfigCreatedResult extends NIConfigResult {
}
