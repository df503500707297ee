package com.ibm.net.ssl;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

/**
 * Finds the implementation of a service in the installed providers.
 * Implementations of the javax.net.ssl service provider interfaces are
 * bridged onto this package's interfaces.
 */
final class CryptoServiceLookup {

	private CryptoServiceLookup() {
	}

	/**
	 * Returns an instance of the implementation of the algorithm for the
	 * service type, and the provider of the implementation.
	 *
	 * @param algorithm    the algorithm
	 * @param type         the service type
	 * @param providerName the name of the provider, or null to search all installed providers in order
	 */
	static Object[] getImpl(String algorithm, String type, String providerName)
		throws NoSuchAlgorithmException, NoSuchProviderException {
		Provider[] providers;
		if (providerName == null) {
			// Providers come in preference order, and the first one offering the service wins.
			providers = Security.getProviders();
		} else {
			Provider provider = Security.getProvider(providerName);
			if (provider == null) {
				// A named provider that is not installed fails at once; no other provider is
				// searched.
				throw new NoSuchProviderException(providerName);
			}
			providers = new Provider[] { provider };
		}
		for (int i = 0; i < providers.length; i++) {
			Provider.Service service = providers[i].getService(type, algorithm);
			if (service == null) {
				continue;
			}
			// Throws NoSuchAlgorithmException if the implementation cannot be instantiated.
			Object impl = service.newInstance(null);
			if (impl instanceof javax.net.ssl.SSLContextSpi) {
				// A javax.net.ssl engine is replaced by a wrapper built from the algorithm and
				// provider; the instance just created is not returned.
				impl = new DelegatingSSLContextSpi(algorithm, providers[i]);
			} else if (impl instanceof javax.net.ssl.KeyManagerFactorySpi) {
				impl = new DelegatingKeyManagerFactorySpi(algorithm, providers[i]);
			}
			// Callers read element 0 as the implementation and element 1 as its provider.
			return new Object[] { impl, providers[i] };
		}
		throw new NoSuchAlgorithmException(algorithm);
	}

	/**
	 * Returns a copy of the first elements of the array, of the same array type.
	 */
	static Object[] truncate(Object[] array, int length) {
		// A length beyond the array pads with nulls: length 5 from 3 elements gives two nulls. A
		// negative length throws.
		return Arrays.copyOf(array, length);
	}
}
