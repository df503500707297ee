/*
 * Adapts JSSE key and trust managers to the ObjectStore interface that the SSL layer queries for
 * credentials. Key lookups get aliases from the key manager, and getChainForAlias turns each
 * alias's chain and private key into a linked Certificate2. Trust checks convert a Certificate2
 * chain back into an X509Certificate array. The managers and the random source are fixed at
 * construction; if one is null, the methods that need it return null or false.
 */
package com.ibm.jsse;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import com.ibm.sslite.Certificate2;
import com.ibm.sslite.ObjectStore;

final class CredentialProvider extends ObjectStore
{
	private javax.net.ssl.X509KeyManager keyManager;
	private javax.net.ssl.X509TrustManager trustManager;
	private SecureRandom random;

	CredentialProvider(javax.net.ssl.X509KeyManager keyManager, javax.net.ssl.X509TrustManager trustManager, java.security.SecureRandom random) {
		this.keyManager = keyManager;
		this.trustManager = trustManager;
		this.random = random;
	}

	/**
	 * Counts the links by following getIssuer until it returns null or the same object, then
	 * parses each link, leaf first. For a leaf, an intermediate and a root that returns itself,
	 * pos ends at 3. Any exception discards the whole array.
	 */
	X509Certificate[] toX509Chain(Certificate2 cert) {
		//	deeply convert a Certificate to a X509Certificate chain
		Certificate2 cl = cert, cl1;
		int pos = 1;
		if (cert == null)
			return null;
		// The identity test counts a certificate that is its own issuer once instead of looping on
		// it.
		while ((cl1 = cl.getIssuer()) != null && cl != cl1) {
			cl = cl1;
			pos++;
		}
		X509Certificate chain[] = new X509Certificate[pos];
		try {
			java.security.cert.CertificateFactory factory = java.security.cert.CertificateFactory.getInstance(decode(""));
			for (int i = 0; i < chain.length; i++) {
				chain[i] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
				cert = cert.getIssuer();
			}
		} catch (Exception ex) {
			chain = null;
		}
		return chain;
	}

	/**
	 * Same walk as toX509Chain, but a new factory is fetched per link and only
	 * CertificateException clears the result.
	 */
	java.security.cert.Certificate[] toCertificates(Certificate2 cert) {
		//	deeply convert a Certificate to a java.security.cert.Certificate chain
		Certificate2 cl = cert, cl1;
		int pos = 1;
		if (cert == null)
			return null;
		while ((cl1 = cl.getIssuer()) != null && cl != cl1) {
			cl = cl1;
			pos++;
		}
		java.security.cert.Certificate chain[] = new java.security.cert.Certificate[pos];
		try {
			for (int i = 0; i < chain.length; i++)
			{
				chain[i] = (X509Certificate) java.security.cert.CertificateFactory.getInstance(decode("")).generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
				cert = cert.getIssuer();
			}
		} catch (java.security.cert.CertificateException ce) {
			chain = null;
		}
		return chain;
	}

	/**
	 * The leaf's encoding and the key's encoding form p, and each later certificate must pass
	 * validateChain against p. A missing chain or key, a key in another format, a failed link or
	 * any exception yields null.
	 */
	Certificate2 getChainForAlias(String  alias) {
		X509Certificate chain[]  = keyManager.getCertificateChain(alias);
		PrivateKey key = keyManager.getPrivateKey(alias);
		Certificate2 p = null;
		int i = 0;
		try {
			if (chain != null && key != null && key.getFormat().equals(decode(""))) {
				for (i = 0; i < chain.length; i++)
					if (i == 0)
						p = new Certificate2(chain[0].getEncoded(), key.getEncoded(), null);
					else if (!new Certificate2(chain[i].getEncoded(), null).validateChain(p, false))
						return null;
				return p;
			}
			return null;
		} catch (Exception re) {
			return null;
		}
	}

	public byte[] getEncodedKey(
		int keySize)
	{
		if (random == null)
			return null;
		byte bytes[] = new byte[keySize];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * defaultAlias picks server or client aliases, and hashLength 1 picks the key type. Aliases
	 * whose chains fail are dropped; with 3 aliases and 1 failure the result has 2 entries, and
	 * with none left it is null.
	 */
	public Certificate2[] findAllMatching(byte[] hashes, int offset, int hashCount, int hashLength, boolean defaultAlias)
	{
		if (keyManager == null)
			return null;
		String s = (hashLength == 1) ? decode("") : decode("");
		String[] aliases = defaultAlias ? keyManager.getServerAliases(s, null) : keyManager.getClientAliases(s, null);
		if (aliases == null)
			return null;
		Certificate2[] chains = new Certificate2[aliases.length];
		int count = 0;
		// A failing alias writes null into chains[count] without advancing count, so the good
		// chains stay packed at the front.
		for (int j = 0; j < aliases.length; j++)
			if ((chains[count] = getChainForAlias(aliases[j])) != null)
				count++;
		if (count == 0)
			return null;
		if (count != chains.length)
			System.arraycopy(chains, 0, chains = new Certificate2[count], 0, count);
		return chains;
	}

	public Certificate2 findFirstByUsage(int hashLength, boolean strict, boolean defaultAlias)
	{
		if (keyManager == null)
			return null;
		String s, aliases[] = new String[1];
		aliases[0] = (hashLength == 1) ? decode("") : decode("");
		s = (hashLength == 1) ? decode("") : decode("");
		return getChainForAlias(defaultAlias ? keyManager.chooseServerAlias(s, null, null) : keyManager.chooseClientAlias(aliases, null, null));
	}

	/**
	 * Any exception from the trust manager, including a rejection, becomes false.
	 */
	public boolean hasMatchingKey(Certificate2 chainx, boolean server) {
		if (trustManager == null)
			return false;
		X509Certificate chain[] = toX509Chain(chainx);
		try {
			if (server) {
				trustManager.checkServerTrusted(chain, decode(""));
			} else trustManager.checkClientTrusted(chain, decode(""));
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Each accepted issuer is added with usage 1 to a new store, whose encoding is returned;
	 * certificates that fail to convert are skipped.
	 */
	public byte[] getEncodedData()
	{
		if (trustManager == null)
			return null;
		X509Certificate[] chain = trustManager.getAcceptedIssuers();
		ObjectStore s1 = new ObjectStore();
		for (int i = 0; i < chain.length; i++)
		{
			try
			{
				Certificate2 p = new Certificate2(chain[i].getEncoded(), null);
				s1.getOrCreate(p, null);
				s1.setUsage(p, 1);
			} catch (Exception e) {
			}
		}
		return s1.getEncodedData();
	}

	// XOR each char with a five-value repeating key
	private static String decode(String argo) {
		char ac[] = argo.toCharArray();
		int i = ac.length;
		int j = 0;
		do {
			// j % 5 picks the key value, so index 7 (remainder 2) uses 42.
			ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 == 1 ? 120 : j % 5 == 2 ? 42 : j % 5 == 3 ? 44 : 67 : 25));
			j++;
		} while (j < i);

		return new String(ac);
	}
}
