package com.ibm.storage.ess.ni.application.results.security;

/**
 * Authentication policies.
 */
public interface NIPolicyQueryResult extends NISecurityResult {
}
