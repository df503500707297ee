package com.ibm.storage.ess.ni.application.results.security;

/**
 * All user accounts.
 */
public interface NIUserAccountsQueryResult extends NISecurityResult {
}
