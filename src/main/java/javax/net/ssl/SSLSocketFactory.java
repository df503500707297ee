package javax.net.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.SocketFactory;

/**
 * <code>SSLSocketFactory</code>s create <code>SSLSocket</code>s.
 * They should use
 * SSL with authentication and encryption capabilities; there are
 * a bunch of knobs to control such features.
 *
 */

public abstract class SSLSocketFactory extends SocketFactory {
    private static SSLSocketFactory defaultFactory;
    private static SSLContext sslContext;
    static Class classCache;

    public static synchronized SocketFactory getDefault()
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
                if (c == (classCache==null?(classCache = loadClassUnchecked(decrypt(""))):classCache))
                {
                    if (sslContext == null)
                    {
                        sslContext = SSLContext.getInstance(decrypt(""));
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        tmf.init((KeyStore)null);
                        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                        kmf.init(null,null);
                        sslContext.init(kmf.getKeyManagers(),tmf.getTrustManagers(),(SecureRandom)null);
                     }
                     defaultFactory = sslContext.getSocketFactory();

                }
                else
                    defaultFactory = ((SSLSocketFactory)c.newInstance());
            } catch (Exception e)
            {
                e.printStackTrace();
                defaultFactory = new DefaultSSLSocketFactory();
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
                                case 0: key = 48; break;
                                case 1: key = 93; break;
                                case 2: key = 34; break;
                                case 3: key = 68; break;
                                default: key = 68; break;
                            }
                            arr[i] = (char)(arr[i] ^ key);
                        }
                    }
                });
        if (s==null)
            s=decrypt("");
        return s;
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
     * Creates an SSL socket layered on top of an already-connected socket.
     *
     * @param s the existing socket
     * @param host the server host
     * @param port the server port
     * @param autoClose close the underlying socket when this socket is closed
     * @see javax.net.ssl.SSLSocket
     */
    public abstract Socket createSocket(Socket s, String host, int port,
                                        boolean autoClose) throws IOException;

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
            switch (i % 5)
            {
                case 0: key = 32; break;
                case 1: key = 111; break;
                case 2: key = 4; break;
                case 3: key = 25; break;
                default: key = 71; break;
            }
            arr[i] = (char)(arr[i] ^ key);
        }
    }
}
