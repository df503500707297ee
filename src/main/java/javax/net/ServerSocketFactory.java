/*
 * Abstract base for server-socket factories that keeps one shared default instance, built on the
 * first getDefault call. That instance is built inside a block synchronized on a Class object,
 * which loadClass finds by name and which is kept in classCache. Subclasses supply the three
 * createServerSocket variants that take a port, backlog or local address. The no-argument variant
 * always throws SocketException unless a subclass overrides it. Every class name and message
 * string passes through the private decrypt before use.
 */
package javax.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;

public abstract class ServerSocketFactory
{
    /**
     * The instance getDefault hands out; it stays null until the first getDefault call.
     */
    private static ServerSocketFactory defaultFactory;
    static Class classCache;

    protected ServerSocketFactory()
    {
    }

    public static ServerSocketFactory getDefault()
    {
        if(defaultFactory == null)
        {
            // The lock is the Class that loadClass resolves from a decoded name. It is stored in
            // classCache so later calls skip the lookup, and a missing class surfaces as
            // NoClassDefFoundError.
            synchronized(classCache == null ? (Class) (classCache = loadClass(decrypt(""))) : classCache)
            {
                defaultFactory = new DefaultServerSocketFactory();
            }
        }
        return defaultFactory;
    }

    public ServerSocket createServerSocket()
        throws IOException
    {
        throw new SocketException(decrypt(""));
    }

    public abstract ServerSocket createServerSocket(int i)
        throws IOException;

    public abstract ServerSocket createServerSocket(int i, int j)
        throws IOException;

    public abstract ServerSocket createServerSocket(int i, int j, InetAddress inetaddress)
        throws IOException;

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Rethrown as an unchecked Error with the same message, so getDefault can call this
            // inline without handling ClassNotFoundException.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(String s)
    {
        char chars[] = s.toCharArray();
        int length = chars.length;
        int i = 0;
        // decodeNext switches the loop between a bounds check and decoding the character at index
        // i. Starting true for a one-character input decodes index 0 first, and then the check at
        // i = 1 returns.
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
                c = 'w';
                break;

            case 0: // '\0'
                c = 'u';
                break;

            case 1: // '\001'
                c = '5';
                break;

            case 2: // '\002'
                c = '\017';
                break;

            case 3: // '\003'
                c = ']';
                break;
            }
            chars[i] = (char)(chars[i] ^ c);
            i++;
            decodeNext = false;
        }
    }
}
