package com.ibm.net.ssl;

import java.security.KeyManagementException;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * The service provider interface of SSLContext.
 */
public abstract class SSLContextSpi {

	/**
	 * Implements SSLContext.init().
	 */
	protected abstract void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr)
		throws KeyManagementException;

	/**
	 * Implements SSLContext.init() with the key material of a store.
	 */
	protected abstract void engineInit(String ctxType, String keyStore, String trustStore)
		throws KeyManagementException;

	/**
	 * Implements SSLContext.getSocketFactory().
	 */
	protected abstract SSLSocketFactory engineGetSocketFactory();

	/**
	 * Implements SSLContext.getServerSocketFactory().
	 */
	protected abstract SSLServerSocketFactory engineGetServerSocketFactory();
}
