/*
 * Wraps a TrustManagerFactorySpi together with the Provider it came from and the requested
 * algorithm name. The three getInstance variants resolve an implementation through SSLSecurity in
 * different ways: by searching all installed providers, by a provider name, or from a given
 * Provider object. Each variant wraps the returned pair of instance and provider. The init methods
 * and getTrustManagers only forward to the SPI. getDefaultAlgorithm reads a security property and
 * falls back to a built-in name.
 */
package javax.net.ssl;

import java.security.AccessController;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;

public class TrustManagerFactory {

    private String algorithm;

    /**
     * Set once by the constructor and never reassigned; every operation delegates to it.
     */
    private TrustManagerFactorySpi spi;
    private Provider provider;

    public static final String getDefaultAlgorithm() {
        String str = (String)AccessController.doPrivileged
                (new PrivilegedAction() {
                    public Object run() {
                        return Security.getProperty(
                                decrypt(""));
                    }

                    // Shadows the class-level decrypt inside this anonymous class, using its own
                    // key cycle.
                    private String decrypt(String encrypted)
                    {
                        char[] arr = encrypted.toCharArray();
                        int len = arr.length;
                        for (int i = 0; ; i++)
                        {
                            if (i >= len && i != 0)
                            {
                                return new String(arr);
                            }
                            int key;
                            switch (i % 5)
                            {
                                case 0: key = 127; break;
                                case 1: key = 11; break;
                                case 2: key = 44; break;
                                case 3: key = 5; break;
                                default: key = 34; break;
                            }
                            arr[i] = (char)(arr[i] ^ key);
                        }
                    }
                });

        // Used when the security property is not set.
        if (str==null)
            str=  decrypt("");
        return str;
    }
        /**
         * Does no null checks; the getInstance methods always pass SSLSecurity's results.
         */
        protected TrustManagerFactory(TrustManagerFactorySpi factorySpi,
                                Provider provider, String algorithm)
    {
        spi=factorySpi;
        this.provider=provider;
        this.algorithm=algorithm;
    }

        public final String getAlgorithm()
    {return algorithm;}

        public final static TrustManagerFactory getInstance(String algorithm)
            throws NoSuchAlgorithmException
    {
        try {
            // With a null provider name, SSLSecurity tries each installed provider in preference
            // order and keeps the first whose class resolves and loads.
            Object [] objs=SSLSecurity.getImpl(algorithm,
                    decrypt(""), /* provider= */ null);

            return new TrustManagerFactory((TrustManagerFactorySpi)objs[0],
                    (Provider)objs[1], algorithm);

        } catch (NoSuchProviderException e) {
            // With a null provider name, getImpl throws only NoSuchAlgorithmException, but the
            // checked NoSuchProviderException must still be handled, so it is rethrown as
            // NoSuchAlgorithmException.
            throw new NoSuchAlgorithmException(algorithm +
                    decrypt(""));
        }
    }


        public final static TrustManagerFactory getInstance(
            String algorithm, String provider)
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        // A null or empty name is rejected before lookup; an unknown name instead yields
        // NoSuchProviderException from SSLSecurity.
        if (provider == null || provider.length() == 0)
            throw new IllegalArgumentException(decrypt(""));

        Object[] objs =
        SSLSecurity.getImpl(algorithm,
                decrypt(""), provider);
        return new TrustManagerFactory((TrustManagerFactorySpi)objs[0],
                (Provider)objs[1], algorithm);
    }

        public final static TrustManagerFactory getInstance(String algorithm,
                        Provider provider)
        throws NoSuchAlgorithmException
    {
        // Because null is rejected here, this call never reaches the search-all-providers branch
        // of getImplWithProvider.
        if (provider == null)
            throw new IllegalArgumentException(decrypt(""));

        Object[] objs =
        SSLSecurity.getImplWithProvider(algorithm,
                decrypt(""), provider);
        return new TrustManagerFactory((TrustManagerFactorySpi)objs[0],
                (Provider)objs[1], algorithm);
    }


        public final Provider getProvider()
    {return provider;}


        public final void init(KeyStore ks) throws KeyStoreException
    {
        // Forwards the KeyStore unchanged, including null as the socket factories pass it.
        spi.engineInit(ks);
    }


        public final void init(ManagerFactoryParameters spec)
            throws InvalidAlgorithmParameterException
    {
        spi.engineInit(spec);
    }


        /**
         * Whatever managers the SPI returns are handed back as-is.
         */
        public final TrustManager[] getTrustManagers()
        {
        return spi.engineGetTrustManagers();
        }

    // XORs each character with a key cycling over five values
    private static String decrypt(String encrypted)
    {
        char[] arr = encrypted.toCharArray();
        int len = arr.length;
        for (int i = 0; ; i++)
        {
            if (i >= len && i != 0)
            {
                return new String(arr);
            }
            int key;
            // For example, index 6 gives 6 % 5 = 1, so key 2.
            switch (i % 5)
            {
                case 0: key = 104; break;
                case 1: key = 2; break;
                case 2: key = 99; break;
                case 3: key = 19; break;
                default: key = 21; break;
            }
            arr[i] = (char)(arr[i] ^ key);
        }
    }
}
