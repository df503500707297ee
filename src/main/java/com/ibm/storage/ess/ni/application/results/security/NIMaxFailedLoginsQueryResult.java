package com.ibm.storage.ess.ni.application.results.security;

/**
 * The failed logins after which an account locks.
 */
public interface NIMaxFailedLoginsQueryResult extends NISecurityResult {
}
