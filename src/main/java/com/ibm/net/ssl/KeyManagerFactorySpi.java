package com.ibm.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * The service provider interface of KeyManagerFactory.
 */
public abstract class KeyManagerFactorySpi {

	/**
	 * Implements KeyManagerFactory.init().
	 */
	protected abstract void engineInit(KeyStore ks, char[] password)
		throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException;

	/**
	 * Implements KeyManagerFactory.getKeyManagers().
	 */
	protected abstract KeyManager[] engineGetKeyManagers();
}
