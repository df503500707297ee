package com.ibm.storage.ess.ni.application.results.security;

/**
 * The days after which a password expires.
 */
public interface NIDaysToExpireQueryResult extends NISecurityResult {
}
