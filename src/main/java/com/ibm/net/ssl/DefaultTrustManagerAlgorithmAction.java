package com.ibm.net.ssl;

import java.security.PrivilegedAction;

/**
 * Reads the default TrustManager algorithm from the Security properties.
 */
class DefaultTrustManagerAlgorithmAction implements PrivilegedAction {

	/**
	 * Execute a privileged operation.
	 *
	 * @return the value from the privileged computation, if any
	 */
	public Object run() {
		// The ssl.TrustManagerFactory.algorithm security property, or the platform default when it
		// is unset.
		return javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm();
	}
}
