/*
 * Presents this package's X509KeyManager as a javax.net.ssl.X509KeyManager, the reverse of
 * X509KeyManagerAdapter. Lookups forward unchanged. The javax choose methods drop their socket
 * argument, and the client choice turns a list of key types into one call per type.
 */
package com.ibm.net.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Bridges this package's X509KeyManager onto a javax.net.ssl.X509KeyManager.
 */
public final class X509KeyManagerBridge implements javax.net.ssl.X509KeyManager {

	private X509KeyManager keyManager;

	public X509KeyManagerBridge(X509KeyManager keyManager) {
		this.keyManager = keyManager;
	}

	/**
	 * Returns the key manager of this package that this object bridges.
	 */
	public Object getDelegate() {
		return keyManager;
	}

	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return keyManager.getClientAliases(keyType, issuers);
	}

	/**
	 * Tries the key types in array order and returns the first alias found, or null if none is
	 * found or keyTypes is null or empty. For example, with {"RSA", "EC"} and no RSA alias, the
	 * alias chosen for "EC" is returned.
	 */
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
		for (int i = 0; keyTypes != null && i < keyTypes.length; i++) {
			String alias = keyManager.chooseClientAlias(keyTypes[i], issuers);
			if (alias != null) {
				return alias;
			}
		}
		return null;
	}

	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return keyManager.getServerAliases(keyType, issuers);
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		// The socket is ignored, since this package's interface chooses by key type and issuers
		// alone.
		return keyManager.chooseServerAlias(keyType, issuers);
	}

	public X509Certificate[] getCertificateChain(String alias) {
		return keyManager.getCertificateChain(alias);
	}

	public PrivateKey getPrivateKey(String alias) {
		return keyManager.getPrivateKey(alias);
	}
}
