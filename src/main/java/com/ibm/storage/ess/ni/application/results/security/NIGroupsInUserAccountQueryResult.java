package com.ibm.storage.ess.ni.application.results.security;

/**
 * The user groups of a user account.
 */
public interface NIGroupsInUserAccountQueryResult extends NISecurityResult {
}
