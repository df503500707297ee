package com.ibm.net.ssl;

import java.security.cert.X509Certificate;

/**
 * Decides which X.509 certificate chains of a peer are trusted.
 */
public interface X509TrustManager extends TrustManager {

	/**
	 * Returns true if the certificate chain of a client is trusted.
	 */
	public boolean isClientTrusted(X509Certificate[] chain);

	/**
	 * Returns true if the certificate chain of a server is trusted.
	 */
	public boolean isServerTrusted(X509Certificate[] chain);

	/**
	 * Returns the certificates of the trusted issuers.
	 */
	public X509Certificate[] getAcceptedIssuers();
}
