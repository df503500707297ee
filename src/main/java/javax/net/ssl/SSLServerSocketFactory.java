/*
 * Builds one shared default server socket factory on first request and caches it. getDefault reads
 * a security property naming the factory class, using a built-in name when the property is unset,
 * and loads that class. If the class is the same as a reference class held in classCache, it
 * builds a shared SSLContext from the default trust and key manager factories and takes that
 * context's server socket factory. Otherwise it instantiates the named class directly. Any
 * Exception along the way installs DefaultSSLServerSocketFactory instead.
 */
package javax.net.ssl;

import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ServerSocketFactory;

/**
 * SSLServerSocketFactorys create Server Sockets.
 * They should use
 * SSL with authentication and encryption capabilities; there are
 * a bunch of knobs to control such features.
 *
 */
public abstract class SSLServerSocketFactory extends ServerSocketFactory
{
        /**
         * Created at most once, and only on the path where the named class equals classCache;
         * later calls reuse it.
         */
        static private SSLContext sslContext;
        static private SSLServerSocketFactory defaultFactory;
        /**
         * Loaded on the first comparison in getDefault and reused afterwards; package-visible.
         */
        static Class classCache;


    /**
     * Synchronized on the class, so concurrent first calls cannot both build a factory, and every
     * caller gets the same cached object.
     */
    static public synchronized ServerSocketFactory getDefault()
    {
        if (null == defaultFactory)
        {
            try
            {
                String className =
                        getDefaultImplName();
                Class c = null;
                try
                {
                    // Tries Class.forName first and falls back to the system class loader; if that
                    // loader is null, c stays null.
                    c = Class.forName(className);
                } catch (ClassNotFoundException e)
                {
                    ClassLoader cl = ClassLoader.getSystemClassLoader();
                    if (cl == null)
                    {
                    } else
                    {
                        c = cl.loadClass(className);
                    }
                }
                // A null c never equals the loaded class, so it takes the else branch, where
                // c.newInstance() throws NullPointerException and the fallback below applies. A
                // NoClassDefFoundError from loadClassUnchecked is an Error, not an Exception, so
                // it escapes getDefault.
                if (c == (classCache==null?(classCache = loadClassUnchecked(decrypt(""))):classCache))
                {
                    if (sslContext == null)
                    {
                        sslContext = SSLContext.getInstance(decrypt(""));
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        // Passes no key store, and kmf gets no key store or password, so what is
                        // used is left to each factory's implementation.
                        tmf.init((KeyStore)null);
                        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                        kmf.init(null,null);
                        // Both factories must be initialized before their managers are read here.
                        sslContext.init(kmf.getKeyManagers(),tmf.getTrustManagers(),(SecureRandom)null);
                     }
                     defaultFactory = sslContext.getServerSocketFactory();
                }
                else
                    defaultFactory = ((SSLServerSocketFactory)c.newInstance());
            } catch (Exception e)
            {
                // The fallback is cached like any other result, so a failed setup is not retried
                // on later calls.
                e.printStackTrace();
                defaultFactory = new DefaultSSLServerSocketFactory();
            }
        }

        return defaultFactory;
    }

    private static String getDefaultImplName()
    {

        // Read the security property naming the default factory class
        String s = (String)AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {
                        // Inside the anonymous class this call resolves to its own decrypt below,
                        // with a different key cycle from the class-level one.
                        return Security.getProperty(
                                decrypt(""));
                    }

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
                                case 0: key = 37; break;
                                case 1: key = 107; break;
                                case 2: key = 21; break;
                                case 3: key = 109; break;
                                default: key = 24; break;
                            }
                            arr[i] = (char)(arr[i] ^ key);
                        }
                    }
                });
        // An unset property falls back to a fixed class name.
        if (s==null)
            s=decrypt("");
        return s;
    }

    protected SSLServerSocketFactory()
    {
    }

    /**
     * Returns the names of the cipher suites that are enabled by default.
     */
    public abstract String [] getDefaultCipherSuites();

    /**
     * Returns the names of the cipher suites which could be enabled for use on
     * an SSL connection.
     */

    public abstract String[] getSupportedCipherSuites();

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, which the catch (Exception) in
     * getDefault does not intercept.
     */
    static Class loadClassUnchecked(String implClassName) {
        try {

            Class c = Class.forName(implClassName);

            return c;
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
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
            // The key depends only on i % 5. For example, index 7 gives 7 % 5 = 2, so key 122. XOR
            // is its own inverse, so running the result through again with the same keys restores
            // the input.
            switch (i % 5)
            {
                case 0: key = 35; break;
                case 1: key = 48; break;
                case 2: key = 122; break;
                case 3: key = 23; break;
                default: key = 26; break;
            }
            arr[i] = (char)(arr[i] ^ key);
        }
    }
}
