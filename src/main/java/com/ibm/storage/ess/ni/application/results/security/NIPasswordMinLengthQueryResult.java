package com.ibm.storage.ess.ni.application.results.security;

/**
 * The least length of a password.
 */
public interface NIPasswordMinLengthQueryResult extends NISecurityResult {

	/**
	 * Fewest characters a new password must have.
	 */
	public int getPasswordMinLength();
}
