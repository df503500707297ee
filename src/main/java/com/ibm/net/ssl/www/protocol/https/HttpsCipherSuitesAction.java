package com.ibm.net.ssl.www.protocol.https;

import java.security.PrivilegedAction;

/**
 * Reads the cipher suites that HTTPS connections enable, if configured.
 */
class HttpsCipherSuitesAction implements PrivilegedAction {
	private final HttpsConnection connection;

	HttpsCipherSuitesAction(HttpsConnection connection) {
		this.connection = connection;
	}

	/**
	 * Returns the https.cipherSuites system property, or null when it is not set.
	 */
	public Object run() {
		return System.getProperty("https.cipherSuites");
	}
}
