package com.ibm.storage.ess.ni.application.results.security;

/**
 * One user account.
 */
public interface NIUserAccountQueryResult extends NISecurityResult {
}
