package com.ibm.net.ssl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.X509Certificate;

public abstract class HttpsURLConnection extends HttpURLConnection {
	// the factory for a specific https connection
	protected SSLSocketFactory sslSocketFactory;

	// the default factory 
	private static SSLSocketFactory defaultSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault(); 

	public HttpsURLConnection(URL url) throws IOException {
		super(url);
		sslSocketFactory = defaultSocketFactory;
	}
	
	public abstract String getCipherSuite();

	public abstract X509Certificate[] getServerCertificateChain();

	/**
	 * Sets the default SSLSocketFactory. This will be used by
	 * subsequently constructed HttpsURLConnection objects.
	 *
	 * @param sf  the SSLSocketFactory to set
	 */
	public static void setDefaultSSLSocketFactory(SSLSocketFactory sf) {
		if (sf == null) {
			throw new IllegalArgumentException(decryptString(""));
		}
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkSetFactory();
		}
		defaultSocketFactory = sf;
	}

	/**
	 * Gets the default SSLSocketFactory. This will be used by 
	 * subsequently constructed HttpsURLConnection objects.
	 *
	 * @return the default SSLSocketFactory
	 */
	public static SSLSocketFactory getDefaultSSLSocketFactory() {
		if (defaultSocketFactory == null) {
			defaultSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
		return defaultSocketFactory;
	}

	/**
	 * Sets the SSLSocketFactory to be used when this HttpsURLConnection
	 * creates a socket for an SSL connection to the remote host. The
	 * default is to use the default SSLSocketFactory. 
	 *
	 * @param sf  the SSLSocketFactory
	 */
	public void setSSLSocketFactory(SSLSocketFactory sf) {
		if (sf == null) {
			throw new IllegalArgumentException(decryptString(""));
		}
		sslSocketFactory = sf;
	}

	/**
	 * Gets the SSLSocketFactory that this object uses if it has
	 * been previously set via a call to setSSLSocketFactory. Otherwise,
	 * it returns the default SSLSocketFactory.
	 *
	 * @return the SSLSocketFactory used
	 */
	public SSLSocketFactory getSSLSocketFactory() {
		return sslSocketFactory;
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
				(j != 3) ? 'y' : '#'
				) : 't'
				) : '~'
				) : '`';
			chars[i] = (char)(c ^ c1);
		} while (++i < n);
		return new String(chars);
	}
}
