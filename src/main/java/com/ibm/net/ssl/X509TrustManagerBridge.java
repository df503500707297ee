/*
 * Presents this package's X509TrustManager as a javax.net.ssl.X509TrustManager, turning its
 * boolean answers into the javax convention of throwing on distrust.
 */
package com.ibm.net.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Bridges this package's X509TrustManager onto a javax.net.ssl.X509TrustManager.
 */
public final class X509TrustManagerBridge implements javax.net.ssl.X509TrustManager {

	private X509TrustManager trustManager;

	public X509TrustManagerBridge(X509TrustManager trustManager) {
		this.trustManager = trustManager;
	}

	/**
	 * Returns the trust manager of this package that this object bridges.
	 */
	public Object getDelegate() {
		return trustManager;
	}

	/**
	 * The authType is not passed on. A false answer becomes a CertificateException without a
	 * message.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (!trustManager.isClientTrusted(chain)) {
			throw new CertificateException();
		}
	}

	/**
	 * As for clients, the authType is ignored.
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (!trustManager.isServerTrusted(chain)) {
			throw new CertificateException();
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
