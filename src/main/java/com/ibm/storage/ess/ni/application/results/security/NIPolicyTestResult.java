package com.ibm.storage.ess.ni.application.results.security;

/**
 * Outcome of a test of an authentication policy.
 */
public interface NIPolicyTestResult extends NISecurityResult {
}
