package com.ibm.storage.ess.ni.application.results.security;

/**
 * The days a password must be kept before it may change.
 */
public interface NIPasswordMinAgeQueryResult extends NISecurityResult {

	/**
	 * Days from a change before the next change is allowed.
	 */
	public int getPasswordMinAge();
}
