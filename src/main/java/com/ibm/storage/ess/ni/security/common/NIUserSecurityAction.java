package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;

/**
 * One call of a user account method (such as a password change) recorded in an authentication
 * policy: the method's name and the values it was called with.
 */
public class NIUserSecurityAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String methodNameCalled;

	private final Object[] parameters;

	public NIUserSecurityAction(String methodNameCalled, Object[] parameters) {
		this.methodNameCalled = methodNameCalled;
		// The array is stored as passed, not copied, so later changes by the caller show through
		// getParameters.
		this.parameters = parameters;
	}

	public String getMethodNameCalled() {
		return methodNameCalled;
	}

	public Object[] getParameters() {
		return parameters;
	}
}
