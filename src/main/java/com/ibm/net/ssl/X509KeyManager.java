package com.ibm.net.ssl;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Manages the X.509 key material that authenticates the local side.
 */
public interface X509KeyManager extends KeyManager {

	/**
	 * Returns the aliases of the client keys of the given type signed by one of the issuers.
	 */
	public String[] getClientAliases(String keyType, Principal[] issuers);

	/**
	 * Chooses the alias of a client key of the given type signed by one of the issuers.
	 */
	public String chooseClientAlias(String keyType, Principal[] issuers);

	/**
	 * Returns the aliases of the server keys of the given type signed by one of the issuers.
	 */
	public String[] getServerAliases(String keyType, Principal[] issuers);

	/**
	 * Chooses the alias of a server key of the given type signed by one of the issuers.
	 */
	public String chooseServerAlias(String keyType, Principal[] issuers);

	/**
	 * Returns the certificate chain of the given alias.
	 */
	public X509Certificate[] getCertificateChain(String alias);

	/**
	 * Returns the private key of the given alias.
	 */
	public PrivateKey getPrivateKey(String alias);
}
