/*
 * Adapts a provider's SSL context to this package's context SPI. The constructor fetches the
 * delegate through javax.net.ssl.SSLContext and keeps it cast to the com.ibm.jsse type. engineInit
 * converts this package's key and trust managers into javax.net.ssl ones before passing them on,
 * while the string-based init and both socket-factory getters forward unchanged.
 */
package com.ibm.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Bridges this package's SSLContextSpi onto a com.ibm.jsse.SSLContext.
 */
final class DelegatingSSLContextSpi extends SSLContextSpi {

	private com.ibm.jsse.SSLContext context;

	
	DelegatingSSLContextSpi(String protocol, Provider provider) throws NoSuchAlgorithmException {
		// The cast throws ClassCastException when the provider's context is not a
		// com.ibm.jsse.SSLContext. The string-based engineInit depends on that type.
		context = (com.ibm.jsse.SSLContext)javax.net.ssl.SSLContext.getInstance(protocol, provider);
	}
	
/**
 * Implements SSLContext.init().
 *
 * @param	km the authentication key manager
 * @param	tm the certificate trust manager
 * @param	sr random source
 * @exception	KeyManagementException error during initialization
 */
protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
	
	// A null km array stays null and reaches the delegate as null; the same holds for tm below.
	javax.net.ssl.KeyManager[] sslKeyManagers = null;
	if (km != null) {
		sslKeyManagers = new javax.net.ssl.KeyManager[km.length];
		int i, j;
		for (i = 0, j = 0; i < km.length; i++) {
			// Managers already of the javax.net.ssl type are reused as is, and this check runs
			// first. X509KeyManager ones are wrapped in a bridge, and any other kind is skipped,
			// leaving j below i.
			if (km[i] instanceof javax.net.ssl.KeyManager) {
				sslKeyManagers[j++] = (javax.net.ssl.KeyManager)km[i];
			} else if (km[i] instanceof X509KeyManager) {
				sslKeyManagers[j++] = new X509KeyManagerBridge((X509KeyManager)km[i]);
			}
		}
		if (j != i) {
			sslKeyManagers = (javax.net.ssl.KeyManager[])CryptoServiceLookup.truncate(sslKeyManagers, j);
		}	
	}
	
	javax.net.ssl.TrustManager[] sslTrustManagers = null;
	if (tm != null) {
		sslTrustManagers = new javax.net.ssl.TrustManager[tm.length];
		int i, j;
		for (i = 0, j = 0; i < tm.length; i++) {
			if (tm[i] instanceof javax.net.ssl.TrustManager) {
				sslTrustManagers[j++] = (javax.net.ssl.TrustManager)tm[i];
			} else if (tm[i] instanceof X509TrustManager) {
				sslTrustManagers[j++] = new X509TrustManagerBridge((X509TrustManager)tm[i]);
			}
		}
		// As with key managers, a mismatch such as 2 kept of 3 sends the array to
		// CryptoServiceLookup.truncate with j.
		if (j != i) {
			sslTrustManagers = (javax.net.ssl.TrustManager[])CryptoServiceLookup.truncate(sslTrustManagers, j);
		}	
	}	
	
	context.init(sslKeyManagers, sslTrustManagers, sr);
}

/**
 * Implements SSLContext.init().
 *
 * @exception	KeyManagementException error during initialization
 */
protected void engineInit(String ctxType, String keyStore, String trustStore) throws KeyManagementException {
	context.init(ctxType, keyStore, trustStore);
}

/**
 * Implements SSLContext.getSocketFactory().
 */
protected SSLSocketFactory engineGetSocketFactory() {
	return context.getSocketFactory();
}

/**
 * Implements SSLContext.getServerSocketFactory().
 */
protected SSLServerSocketFactory engineGetServerSocketFactory() {
	return context.getServerSocketFactory();
}
}
