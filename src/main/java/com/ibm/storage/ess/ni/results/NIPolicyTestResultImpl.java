package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;

/**
 * Outcome of a test of an authentication policy at one authentication service.
 */
public class NIPolicyTestResultImpl extends NIResultImpl implements NIPolicyTestResult {

	/**
	 * The serialized form is tied to this value.
	 */
	private static final long serialVersionUID = 1L;

	private final NIAuthenticationFailureException authenticationException;

	/**
	 * @param authenticationException why the test failed, or null when it passed
	 */
	public NIPolicyTestResultImpl(NIAuthenticationFailureException authenticationException) {
		// Success holds exactly when there is no exception. The code is then 0; otherwise it is
		// the exception's own code.
		super(authenticationException == null, authenticationException == null ? 0 : authenticationException.getCode());
		this.authenticationException = authenticationException;
	}

	public NIAuthenticationFailureException getAuthenticationException() {
		return authenticationException;
	}
}
