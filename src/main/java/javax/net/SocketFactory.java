/*
 * Abstract base for client-socket factories that keeps one shared default instance, created when
 * getDefault is first called. Creation happens inside a block synchronized on a Class object,
 * which loadClass resolves by name and caches in classCache. Subclasses implement the four
 * createSocket variants that take a host name or InetAddress, a port, and optionally a local
 * address and port. The no-argument createSocket always throws SocketException here. Names and
 * messages are decoded by the private decrypt before they are used.
 */
package javax.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public abstract class SocketFactory
{
    /**
     * Cached default instance; it stays null until getDefault first runs.
     */
    private static SocketFactory defaultFactory;
    static Class classCache;

    protected SocketFactory()
    {
    }

    public static SocketFactory getDefault()
    {
        if(defaultFactory == null)
        {
            // The lock object is a Class resolved through loadClass and remembered in classCache,
            // so the name lookup happens once. A failed lookup ends the call with
            // NoClassDefFoundError.
            synchronized(classCache == null ? (Class) (classCache = loadClass(decrypt(""))) : classCache)
            {
                defaultFactory = new DefaultSocketFactory();
            }
        }
        return defaultFactory;
    }

    public Socket createSocket()
        throws IOException
    {
        // Creating a socket with no target is refused unless a subclass overrides this; the
        // exception carries a decoded message.
        throw new SocketException(decrypt(""));
    }

    public abstract Socket createSocket(String s, int i)
        throws IOException, UnknownHostException;

    public abstract Socket createSocket(String s, int i, InetAddress inetaddress, int j)
        throws IOException, UnknownHostException;

    public abstract Socket createSocket(InetAddress inetaddress, int i)
        throws IOException;

    public abstract Socket createSocket(InetAddress inetaddress, int i, InetAddress localAddress, int j)
        throws IOException;

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // ClassNotFoundException becomes an unchecked Error so the lookup can sit inside
            // getDefault's synchronized expression.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(String s)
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
            // The key slot is i % 5: index 7 uses case 2 and index 9 falls to default. The key
            // therefore repeats every five characters, and XORing the result again with the same
            // key restores the input.
            switch(i % 5)
            {
            default:
                c = 'd';
                break;

            case 0: // '\0'
                c = '\022';
                break;

            case 1: // '\001'
                c = '!';
                break;

            case 2: // '\002'
                c = ':';
                break;

            case 3: // '\003'
                c = '0';
                break;
            }
            chars[i] = (char)(chars[i] ^ c);
            i++;
            decodeNext = false;
        }
    }
}
