package com.ibm.net.ssl.www.protocol.https;

import java.security.PrivilegedAction;

/**
 * Reads the protocols that HTTPS connections enable, if configured.
 */
class HttpsProtocolsAction implements PrivilegedAction {
	private final HttpsConnection connection;

	HttpsProtocolsAction(HttpsConnection connection) {
		this.connection = connection;
	}

	/**
	 * Returns the https.protocols system property, or null when it is not set.
	 */
	public Object run() {
		return System.getProperty("https.protocols");
	}
}
