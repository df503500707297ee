/*
 * Wraps an SSLContextSpi, its Provider and a protocol name, and forwards init, the socket-factory
 * getters and the session-context getters to that spi. The getInstance methods fetch an
 * implementation from SSLSecurity and choose how to build the context from it. When the
 * implementation is an instance of v, the context is built reflectively through a constructor
 * found once in the static initializer. Otherwise the protected constructor is called directly.
 * Class names, lookup keys and messages are decoded with the private decrypt.
 */
package javax.net.ssl;

import com.ibm.jsse.v;

import java.lang.reflect.Constructor;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;

public class SSLContext
{

    private SSLContextSpi spi;
    private Provider provider;
    private String protocol;
    /**
     * Constructor resolved once in the static block and used only by newInstance; it stays null if
     * the lookup there failed.
     */
    private static final Constructor spiConstructor;
    static Class contextClassCache;
    static Class spiClassCache;
    static Class providerClassCache;
    static Class protocolClassCache;

    /**
     * The four class names are resolved through loadClass, and each is cached in its own static
     * field the first time.
     */
    static 
    {
        Constructor constructor = null;
        try
        {
            // contextClass is the class whose constructor is looked up; the other three give that
            // constructor's parameter types, in order.
            Class contextClass = contextClassCache == null ? (contextClassCache = loadClass(decrypt(""))) : contextClassCache;
            Class spiClass = spiClassCache == null ? (spiClassCache = loadClass(decrypt(""))) : spiClassCache;
            Class providerClass = providerClassCache == null ? (providerClassCache = loadClass(decrypt(""))) : providerClassCache;
            Class protocolClass = protocolClassCache == null ? (protocolClassCache = loadClass(decrypt(""))) : protocolClassCache;
            // getDeclaredConstructor finds a constructor whatever its access level. It requires an
            // exact match for the three parameter types.
            constructor = contextClass.getDeclaredConstructor(new Class[] {
                spiClass, providerClass, protocolClass
            });
            // Lets newInstance call the constructor even if it is not public.
            constructor.setAccessible(true);
        }
        // the constructor stays null when it cannot be looked up
        catch(Exception exception) { }
        spiConstructor = constructor;
    }

    protected SSLContext(SSLContextSpi sslcontextspi, Provider provider, String protocol)
    {
        spi = sslcontextspi;
        this.provider = provider;
        this.protocol = protocol;
    }

    public static SSLContext getInstance(String protocol)
        throws NoSuchAlgorithmException
    {
        try
        {
            Object impl[] = SSLSecurity.getImpl(protocol, decrypt(""), (String)null);
            // impl[0] is the spi and impl[1] its Provider. An implementation that is an instance
            // of v is built through newInstance, and any other through the constructor below.
            if(impl[0] instanceof v)
                return newInstance((SSLContextSpi)impl[0], (Provider)impl[1], protocol);
            else
                return new SSLContext((SSLContextSpi)impl[0], (Provider)impl[1], protocol);
        }
        catch(NoSuchProviderException nosuchproviderexception)
        {
            // NoSuchProviderException is reported as NoSuchAlgorithmException, with the protocol
            // name followed by a decoded suffix as the message.
            throw new NoSuchAlgorithmException((new StringBuffer()).append(protocol).append(

            decrypt("")).toString());
        }
    }

    public static SSLContext getInstance(String protocol, String providerName)
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        // A null or zero-length provider name is rejected with IllegalArgumentException before any
        // lookup.
        if(providerName == null || providerName.length() == 0)
        {
            throw new IllegalArgumentException(

            decrypt(""));
        } else
        {
            Object impl[] = SSLSecurity.getImpl(protocol, decrypt(""), providerName);
            if(impl[0] instanceof v)
                return newInstance((SSLContextSpi)impl[0], (Provider)impl[1], protocol);
            else
                return new SSLContext((SSLContextSpi)impl[0], (Provider)impl[1], protocol);
        }
    }

    public static SSLContext getInstance(String protocol, Provider provider)
        throws NoSuchAlgorithmException
    {
        // A null Provider is rejected before getImplWithProvider runs.
        if(provider == null)
        {
            throw new IllegalArgumentException(

            decrypt(""));
        } else
        {
            Object impl[] = SSLSecurity.getImplWithProvider(protocol, decrypt(""), provider);
            if(impl[0] instanceof v)
                return newInstance((SSLContextSpi)impl[0], (Provider)impl[1], protocol);
            else
                return new SSLContext((SSLContextSpi)impl[0], (Provider)impl[1], protocol);
        }
    }

    public final String getProtocol()
    {
        return protocol;
    }

    public final Provider getProvider()
    {
        return provider;
    }

    public final void init(KeyManager keyManagers[], TrustManager trustManagers[], SecureRandom securerandom)
        throws KeyManagementException
    {
        // Forwarded straight to the spi. The key managers, trust managers and random source are
        // handled there, not in this class.
        spi.engineInit(keyManagers, trustManagers, securerandom);
    }

    public final SSLSocketFactory getSocketFactory()
    {
        return spi.engineGetSocketFactory();
    }

    public final SSLServerSocketFactory getServerSocketFactory()
    {
        return spi.engineGetServerSocketFactory();
    }

    public final SSLSessionContext getServerSessionContext()
    {
        return spi.engineGetServerSessionContext();
    }

    public final SSLSessionContext getClientSessionContext()
    {
        return spi.engineGetClientSessionContext();
    }

    private static final SSLContext newInstance(SSLContextSpi sslcontextspi, Provider provider, String protocol)
    {
        // Starts as null, so a failed reflective call leaves the method returning null.
        SSLContext sslcontext = null;
        try
        {
            // The arguments must follow the parameter order fixed in the static block: spi,
            // provider, then protocol.
            sslcontext = (SSLContext)spiConstructor.newInstance(new Object[] {
                sslcontextspi, provider, protocol
            });
        }
        catch(Exception exception)
        {
            // Every exception is caught here, including the NullPointerException that a null
            // spiConstructor would cause. The stack trace is printed and the method returns null
            // instead of throwing.
            exception.printStackTrace();
        }
        return sslcontext;
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping the same
            // message.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(String s)
    {
        char chars[] = s.toCharArray();
        int length = chars.length;
        int i = 0;
        // The flag alternates between a bounds test and decoding chars[i] with key slot i % 5.
        // Index 10, for example, returns to case 0. A one-character input is decoded before the
        // first test.
        boolean decodeNext = length <= 1;
        while(true)
        {
            if(!decodeNext)
            {
                if(i >= length)
                    return new String(chars);
                decodeNext = true;
                continue;
            }
            char c;
            switch(i % 5)
            {
            default:
                c = '\001';
                break;

            case 0: // '\0'
                c = '\030';
                break;

            case 1: // '\001'
                c = '\023';
                break;

            case 2: // '\002'
                c = '0';
                break;

            case 3: // '\003'
                c = '4';
                break;
            }
            chars[i] = (char)(chars[i] ^ c);
            i++;
            decodeNext = false;
        }
    }


}
