package com.ibm.net.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Adapts a javax.net.ssl.X509TrustManager to this package's X509TrustManager.
 * The algorithm of the peer's key serves as authentication type.
 */
public final class X509TrustManagerAdapter implements X509TrustManager {

	private javax.net.ssl.X509TrustManager trustManager;

	public X509TrustManagerAdapter(javax.net.ssl.X509TrustManager trustManager) {
		this.trustManager = trustManager;
	}

	/**
	 * Returns the javax.net.ssl trust manager that this object adapts.
	 */
	public Object getDelegate() {
		return trustManager;
	}

	public boolean isClientTrusted(X509Certificate[] chain) {
		try {
			trustManager.checkClientTrusted(chain, chain[0].getPublicKey().getAlgorithm());
			return true;
		} catch (CertificateException e) {
			return false;
		}
	}

	public boolean isServerTrusted(X509Certificate[] chain) {
		try {
			trustManager.checkServerTrusted(chain, chain[0].getPublicKey().getAlgorithm());
			return true;
		} catch (CertificateException e) {
			return false;
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
