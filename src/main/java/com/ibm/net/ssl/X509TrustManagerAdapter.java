/*
 * Presents a javax.net.ssl.X509TrustManager as this package's X509TrustManager, turning its
 * exception-based checks into true or false. The javax checks need an authentication type, which
 * is taken from the public key algorithm of the first certificate in the chain.
 */
package com.ibm.net.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Adapts a javax.net.ssl.X509TrustManager to this package's X509TrustManager.
 * The algorithm of the peer's key selects the authentication type.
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
			// Only a CertificateException becomes false. An empty or null chain throws while
			// reading chain[0] instead.
			trustManager.checkClientTrusted(chain, chain[0].getPublicKey().getAlgorithm());
			return true;
		} catch (CertificateException e) {
			return false;
		}
	}

	public boolean isServerTrusted(X509Certificate[] chain) {
		try {
			String keyAlgorithm = chain[0].getPublicKey().getAlgorithm();
			try {
				trustManager.checkServerTrusted(chain, keyAlgorithm);
			} catch (CertificateException e) {
				// When the bare key algorithm is rejected, the check is retried once with a key
				// exchange name. For example, "EC" is retried as "ECDHE_ECDSA". An algorithm
				// without a mapping rethrows the first exception, giving false.
				String signatureType = signatureAuthType(keyAlgorithm);
				if (signatureType == null) {
					throw e;
				}
				trustManager.checkServerTrusted(chain, signatureType);
			}
			return true;
		} catch (CertificateException e) {
			return false;
		}
	}

	/**
	 * Maps "RSA", "EC" and "DSA" to a key exchange name. Any other algorithm, including null,
	 * gives null.
	 */
	private static String signatureAuthType(String keyAlgorithm) {
		if ("RSA".equals(keyAlgorithm)) {
			return "ECDHE_RSA";
		}
		if ("EC".equals(keyAlgorithm)) {
			return "ECDHE_ECDSA";
		}
		if ("DSA".equals(keyAlgorithm)) {
			return "DHE_DSS";
		}
		return null;
	}

	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
