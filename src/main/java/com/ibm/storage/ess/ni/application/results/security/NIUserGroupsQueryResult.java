package com.ibm.storage.ess.ni.application.results.security;

/**
 * All user groups.
 */
public interface NIUserGroupsQueryResult extends NISecurityResult {
}
