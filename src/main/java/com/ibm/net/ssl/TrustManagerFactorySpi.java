package com.ibm.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * The service provider interface of TrustManagerFactory.
 */
public abstract class TrustManagerFactorySpi {

	/**
	 * Implements TrustManagerFactory.init().
	 */
	protected abstract void engineInit(KeyStore ks) throws KeyStoreException;

	/**
	 * Implements TrustManagerFactory.getTrustManagers().
	 */
	protected abstract TrustManager[] engineGetTrustManagers();
}
