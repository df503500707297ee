/*
 * Wraps a provider-supplied KeyManagerFactorySpi, together with its Provider and algorithm name.
 * The getInstance methods ask SSLSecurity for an implementation, either by algorithm alone, by
 * algorithm plus provider name, or by algorithm plus a Provider object. Each receives a
 * two-element array and builds a new factory from it. init and getKeyManagers forward unchanged to
 * the wrapped spi. getDefaultAlgorithm reads a security property with privileges and falls back to
 * a built-in name when the property is unset. Type names, property keys and messages are decoded
 * from strings by two separate decrypt methods, each with its own key.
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
import java.security.UnrecoverableKeyException;

public class KeyManagerFactory
{

    private Provider provider;
    /**
     * Implementation that every init overload and getKeyManagers is forwarded to. It is set once
     * in the constructor and never replaced.
     */
    private KeyManagerFactorySpi spi;
    private String algorithm;

    public static final String getDefaultAlgorithm()
    {
        // The property read runs inside doPrivileged, so it is checked against this code's
        // permissions rather than every caller's on the stack.
        String s = (String)AccessController.doPrivileged(new PrivilegedAction() {

                public Object run()
                {
                    return Security.getProperty(

                    decrypt(""));
                }

                // XORs each character with a repeating five-value key
                private String decrypt(String s)
                {
                    char chars[] = s.toCharArray();
                    int length = chars.length;
                    int i = 0;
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
                            c = '\017';
                            break;

                        case 0: // '\0'
                            c = '\016';
                            break;

                        case 1: // '\001'
                            c = ' ';
                            break;

                        case 2: // '\002'
                            c = 'F';
                            break;

                        case 3: // '\003'
                            c = 'h';
                            break;
                        }
                        chars[i] = (char)(chars[i] ^ c);
                        i++;
                        decodeNext = false;
                    }
                }

            });
        // A null result means the property is unset; a decoded built-in name is then returned
        // instead, so the method never returns null on this path.
        if(s == null)
            s = decrypt("");
        return s;
    }

    protected KeyManagerFactory(KeyManagerFactorySpi keymanagerfactoryspi, Provider provider, String algorithm)
    {
        spi = keymanagerfactoryspi;
        this.provider = provider;
        this.algorithm = algorithm;
    }

    public final String getAlgorithm()
    {
        return algorithm;
    }

    public static final KeyManagerFactory getInstance(String algorithm)
        throws NoSuchAlgorithmException
    {
        try
        {
            // getImpl returns an array whose index 0 is cast to KeyManagerFactorySpi and whose
            // index 1 is cast to Provider. A null provider name is passed on this overload.
            Object impl[] = SSLSecurity.getImpl(algorithm, decrypt(""), (String)null);
            return new KeyManagerFactory((KeyManagerFactorySpi)impl[0], (Provider)impl[1], algorithm);
        }
        catch(NoSuchProviderException nosuchproviderexception)
        {
            // A provider failure is reported as NoSuchAlgorithmException, so this overload
            // declares only that exception. The message is the algorithm name followed by a
            // decoded suffix.
            throw new NoSuchAlgorithmException((new StringBuffer()).append(algorithm).append(

            decrypt("")).toString());
        }
    }

    public static final KeyManagerFactory getInstance(String algorithm, String providerName)
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        // Both null and zero-length names are rejected with IllegalArgumentException before
        // SSLSecurity is consulted.
        if(providerName == null || providerName.length() == 0)
        {
            throw new IllegalArgumentException(

            decrypt(""));
        } else
        {
            Object impl[] = SSLSecurity.getImpl(algorithm, decrypt(""), providerName);
            return new KeyManagerFactory((KeyManagerFactorySpi)impl[0], (Provider)impl[1], algorithm);
        }
    }

    public static final KeyManagerFactory getInstance(String algorithm, Provider provider)
        throws NoSuchAlgorithmException
    {
        // A null Provider is rejected up front, before getImplWithProvider is called.
        if(provider == null)
        {
            throw new IllegalArgumentException(

            decrypt(""));
        } else
        {
            // The lookup is tied to the given Provider object instead of a provider name, and
            // NoSuchProviderException cannot occur here.
            Object impl[] = SSLSecurity.getImplWithProvider(algorithm, decrypt(""), provider);
            return new KeyManagerFactory((KeyManagerFactorySpi)impl[0], (Provider)impl[1], algorithm);
        }
    }

    public final Provider getProvider()
    {
        return provider;
    }

    public final void init(KeyStore keystore, char password[])
        throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        // Forwarded to the spi as-is; any checks on the keystore or password happen in the spi.
        spi.engineInit(keystore, password);
    }

    public final void init(ManagerFactoryParameters managerfactoryparameters)
        throws InvalidAlgorithmParameterException
    {
        spi.engineInit(managerfactoryparameters);
    }

    /**
     * Returns whatever array the spi produces; this class keeps no copy.
     */
    public final KeyManager[] getKeyManagers()
    {
        return spi.engineGetKeyManagers();
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(String s)
    {
        char chars[] = s.toCharArray();
        int length = chars.length;
        int i = 0;
        // Each index is decoded once: a false flag tests i against length, and a true flag XORs
        // chars[i] with key slot i % 5. For example, index 8 uses case 3.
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
                c = 'R';
                break;

            case 0: // '\0'
                c = 'W';
                break;

            case 1: // '\001'
                c = 'D';
                break;

            case 2: // '\002'
                c = 'Z';
                break;

            case 3: // '\003'
                c = '\005';
                break;
            }
            chars[i] = (char)(chars[i] ^ c);
            i++;
            decodeNext = false;
        }
    }
}
