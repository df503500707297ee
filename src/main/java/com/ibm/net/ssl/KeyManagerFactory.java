package com.ibm.net.ssl;

import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;

public class KeyManagerFactory {

	private KeyManagerFactorySpi spi;
	private Provider provider;
	private String algorithm;

	/**
	 * Get the default KeyManager algorithm, as set in the Security
	 * properties, or a built-in default if the property is not set.
	 */
	public static final String getDefaultAlgorithm() {
		String type = (String)AccessController.doPrivileged(new ProviderPropertyAction());
		if (type == null) {
			type = decryptString("");
		}
		return type;
	}

	/**
	 * Creates KeyManagerFactory objects.
	 */
	protected KeyManagerFactory(KeyManagerFactorySpi factorySpi, Provider provider, String algorithm) {
		this.spi = factorySpi;
		this.provider = provider;
		this.algorithm = algorithm;
	}

	/**
	 * Return the algorithm of this KeyManagerFactory object.
	 */
	public final String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Get a KeyManagerFactory object which implements the specified 
	 * KeyManager algorithm.  Use the preferred provider.
	 */
	public static final KeyManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
		try {
			Object[] services = CryptoServiceLookup.getImpl(algorithm, decryptString(""), null);
			return new KeyManagerFactory((KeyManagerFactorySpi)services[0], (Provider)services[1], algorithm);
		} catch (NoSuchProviderException e) {
			throw new NoSuchAlgorithmException(algorithm + decryptString(""));
		}
	}

	/**
	 * Get a KeyManagerFactory object which implements the specified 
	 * KeyManager algorithm.  Use the specified provider.
	 */
	public static final KeyManagerFactory getInstance(String algorithm, String providerName) throws NoSuchAlgorithmException, NoSuchProviderException {
		if (providerName == null || providerName.length() == 0) {
			throw new IllegalArgumentException(decryptString(""));
		}
		Object[] services = CryptoServiceLookup.getImpl(algorithm, decryptString(""), providerName);
		return new KeyManagerFactory((KeyManagerFactorySpi)services[0], (Provider)services[1], algorithm);
	}
	
	/**
	 * Return the provider of this KeyManagerFactory object.
	 */
	public final Provider getProvider() {
		return provider;
	}

	/**
	 * Initialize this KeyManagerFactory object with a KeyStore.
	 */
	public void init(KeyStore ks, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		spi.engineInit(ks, password);
	}

	/**
	 * Return one KeyManager object per key type.
	 */
	public KeyManager[] getKeyManagers() {
		return spi.engineGetKeyManagers();
	}

	/**
	 * Decrypts an obfuscated string.
	 */
	private static String decryptString(String encrypted) {
		char chars[] = encrypted.toCharArray();
		int	 n = chars.length;
		int i = 0;
		do {
			char c = chars[i];
			int j = i % 5;
			char c1 = 
				(j != 0) ? (
				(j != 1) ? (
				(j != 2) ? (
				(j != 3) ? 'E' : '\f'
				) : '\033'
				) : '$'
				) : '$';
			chars[i] = (char)(c ^ c1);
		} while (++i < n);
		return new String(chars);
	}
}
