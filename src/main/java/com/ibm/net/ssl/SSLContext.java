package com.ibm.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SSLContext {

	private SSLContextSpi spi;
	private Provider provider;
	private String protocol;

	/**
	 * Creates SSLContext objects.
	 */
	protected SSLContext(SSLContextSpi spi, Provider provider, String protocol) {
		this.spi = spi;
		this.provider = provider;
		this.protocol = protocol;
	}

	/**
	 * Get a SSLContext object that implements the specified secure socket 
	 * protocol.  Use the preferred provider.
	 */
	public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
		try {
			Object[] services = CryptoServiceLookup.getImpl(protocol, decryptString(""), null);
			return new SSLContext((SSLContextSpi)services[0], (Provider)services[1], protocol);
		} catch (NoSuchProviderException e) {
			throw new NoSuchAlgorithmException(protocol + decryptString(""));
		}
	}

	/**
	 * Get a SSLContext object that implements the specified secure socket 
	 * protocol.  Use the specified provider.
	 */
	public static SSLContext getInstance(String protocol, String providerName) throws NoSuchAlgorithmException, NoSuchProviderException {
		if (providerName == null || providerName.length() == 0) {
			throw new IllegalArgumentException(decryptString(""));
		}
		Object[] services = CryptoServiceLookup.getImpl(protocol, decryptString(""), providerName);
		return new SSLContext((SSLContextSpi)services[0], (Provider)services[1], protocol);
	}

	/**
	 * Return the secure socket protocol this SSLContext object implements.
	 */
	public final String getProtocol() {
		return protocol;
	}

	/**
	 * Return the provider of this SSLContext object.
	 */
	public final Provider getProvider() {
		return provider;
	}

	/**
	 * Initialize this context.
	 */
	public final void init(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
		spi.engineInit(km, tm, sr);
	}

	/**
	 * Initialize this context.
	 */
	public final void init (String ctxType, String keyStore, String trustStore) throws KeyManagementException {
		spi.engineInit(ctxType, keyStore, trustStore);
	}

	/**
	 * Return a SocketFactory object for this context.
	 */
	public final SSLSocketFactory getSocketFactory() {
		return spi.engineGetSocketFactory();
	}

	/**
	 * Return a SSLServerSocketFactory object for this context.
	 */
	public final SSLServerSocketFactory getServerSocketFactory() {
		return spi.engineGetServerSocketFactory();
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
				(j != 3) ? 'C' : 'V'
				) : '}'
				) : 'B'
				) : '#';
			chars[i] = (char)(c ^ c1);
		} while (++i < n);
		return new String(chars);
	}
}
