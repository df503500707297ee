package com.ibm.storage.ess.ni.application.results.security;

import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;

/**
 * Outcome of a test of an authentication policy.
 */
public interface NIPolicyTestResult extends NISecurityResult {

	/**
	 * @return why the test failed, or null when it passed
	 */
	public NIAuthenticationFailureException getAuthenticationException();
}
