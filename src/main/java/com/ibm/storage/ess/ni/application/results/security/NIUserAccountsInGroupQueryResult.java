package com.ibm.storage.ess.ni.application.results.security;

/**
 * The user accounts of a user group.
 */
public interface NIUserAccountsInGroupQueryResult extends NISecurityResult {
}
