package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a session membership request.
 */
public interface NISessionResult extends NIResult {
}
