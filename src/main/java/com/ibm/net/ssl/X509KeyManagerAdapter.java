/*
 * Presents a javax.net.ssl.X509KeyManager as this package's X509KeyManager. Every method forwards
 * to the wrapped manager. The two choose methods convert their arguments to the javax signatures,
 * which take a socket and, for clients, several key types.
 */
package com.ibm.net.ssl;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Adapts a javax.net.ssl.X509KeyManager to this package's X509KeyManager.
 */
public final class X509KeyManagerAdapter implements X509KeyManager {

	private javax.net.ssl.X509KeyManager keyManager;

	public X509KeyManagerAdapter(javax.net.ssl.X509KeyManager keyManager) {
		this.keyManager = keyManager;
	}

	/**
	 * Returns the javax.net.ssl key manager that this object adapts.
	 */
	public Object getDelegate() {
		return keyManager;
	}

	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return keyManager.getClientAliases(keyType, issuers);
	}

	public String chooseClientAlias(String keyType, Principal[] issuers) {
		// The javax method takes an array of key types, so the single type becomes a one-element
		// array. No socket is passed, so the choice cannot depend on a connection.
		return keyManager.chooseClientAlias(new String[] { keyType }, issuers, null);
	}

	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return keyManager.getServerAliases(keyType, issuers);
	}

	public String chooseServerAlias(String keyType, Principal[] issuers) {
		// No socket is passed because this package's interface has none.
		return keyManager.chooseServerAlias(keyType, issuers, null);
	}

	public X509Certificate[] getCertificateChain(String alias) {
		return keyManager.getCertificateChain(alias);
	}

	public PrivateKey getPrivateKey(String alias) {
		return keyManager.getPrivateKey(alias);
	}
}
