package com.ibm.storage.ess.ni.application.results.security;

/**
 * One user group.
 */
public interface NIUserGroupQueryResult extends NISecurityResult {
}
