package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a Global Mirror session request.
 */
public interface NIAsyncPPRCResult extends NIResult {
}
