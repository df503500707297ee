package com.ibm.net.ssl.www.protocol.https;

import java.security.PrivilegedAction;

/**
 * Reads the type of the proxy of HTTPS connections, if configured.
 */
class HttpsProxyTypeAction implements PrivilegedAction {
	private final HttpsConnection connection;

	HttpsProxyTypeAction(HttpsConnection connection) {
		this.connection = connection;
	}

	/**
	 * Returns the https.proxyType system property, or null when it is not set.
	 */
	public Object run() {
		return System.getProperty("https.proxyType");
	}
}
