/*
 * Adapts a provider's javax.net.ssl key manager factory to this package's factory SPI. The
 * constructor looks up the delegate once, engineInit forwards to it, and engineGetKeyManagers
 * converts its managers into this package's KeyManager type.
 */
package com.ibm.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;

/**
 * Bridges this package's KeyManagerFactorySpi onto a javax.net.ssl.KeyManagerFactory.
 */
final class DelegatingKeyManagerFactorySpi extends KeyManagerFactorySpi {

	private javax.net.ssl.KeyManagerFactory factory;

	
	DelegatingKeyManagerFactorySpi(String algorithm, Provider provider) throws NoSuchAlgorithmException {
		// Throws NoSuchAlgorithmException here when the given provider offers no such algorithm,
		// so a constructed instance always holds a delegate.
		factory = javax.net.ssl.KeyManagerFactory.getInstance(algorithm, provider);
	}


/**
 * Implements KeyManagerFactory.init().
 *
 * @param	ks the key store or null
 * @param	password the password for recovering keys in the KeyStore
 */

protected void engineInit(KeyStore ks, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
	factory.init(ks, password);
}


/**
 * Implements KeyManagerFactory.getKeyManagers().
 */
protected KeyManager[] engineGetKeyManagers() {
	javax.net.ssl.KeyManager[] keyManagers = factory.getKeyManagers();
	KeyManager[] bridgedManagers = new KeyManager[keyManagers.length];

	int i, j;
	// i counts the entries read and j the entries kept. A manager matching neither type is
	// dropped, so j can fall behind i. The first check wins when a manager is both kinds.
	for (i = 0, j = 0; i < keyManagers.length; i++) {
		if (keyManagers[i] instanceof KeyManager) {
			bridgedManagers[j++] = (KeyManager)keyManagers[i];
		} else if (keyManagers[i] instanceof javax.net.ssl.X509KeyManager) {
			bridgedManagers[j++] = new X509KeyManagerAdapter((javax.net.ssl.X509KeyManager)keyManagers[i]);
		}
	}
	// For three managers with one dropped, j is 2 and i is 3, so the array is passed to
	// CryptoServiceLookup.truncate with length 2.
	if (j != i) {
		bridgedManagers = (KeyManager[])CryptoServiceLookup.truncate(bridgedManagers, j);
	}

	return bridgedManagers;
}

}
