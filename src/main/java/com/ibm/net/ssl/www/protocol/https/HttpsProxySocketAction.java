package com.ibm.net.ssl.www.protocol.https;

import java.net.Socket;
import java.security.PrivilegedExceptionAction;

/**
 * Opens a socket to the proxy of an HTTPS connection.
 */
class HttpsProxySocketAction implements PrivilegedExceptionAction {
	private final HttpsConnection connection;

	HttpsProxySocketAction(HttpsConnection connection) {
		this.connection = connection;
	}

	/**
	 * Connects a plain socket to the proxy. A failure to connect propagates out of run as its
	 * exception.
	 */
	public Object run() throws Exception {
		return new Socket(HttpsConnection.proxyHostOf(connection), HttpsConnection.proxyPortOf(connection));
	}
}
