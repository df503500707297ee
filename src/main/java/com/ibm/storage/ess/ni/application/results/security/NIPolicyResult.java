package com.ibm.storage.ess.ni.application.results.security;

/**
 * Outcome of a change of an authentication policy.
 */
public interface NIPolicyResult extends NISecurityResult {
}
