/*
 * SSL server-socket factory that hands out no sockets. All three creation methods throw
 * SocketException with a decoded message, and both cipher-suite queries return empty arrays. It is
 * package-private and carries its own decrypt key, separate from the other classes' keys.
 */
package javax.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;

class DefaultSSLServerSocketFactory extends SSLServerSocketFactory
{

    DefaultSSLServerSocketFactory()
    {
    }

    public ServerSocket createServerSocket(int i)
        throws IOException
    {
        // Fails before binding anything; the port argument is never read.
        throw new SocketException(decrypt(""));
    }

    public ServerSocket createServerSocket(int i, int j)
        throws IOException
    {
        throw new SocketException(decrypt(""));
    }

    public ServerSocket createServerSocket(int i, int j, InetAddress inetaddress)
        throws IOException
    {
        // Like the other variants, it ignores the port, backlog and address and only throws.
        throw new SocketException(decrypt(""));
    }

    public String[] getDefaultCipherSuites()
    {
        // A new zero-length array rather than null, so callers can loop over the result without a
        // null check.
        return new String[0];
    }

    public String[] getSupportedCipherSuites()
    {
        return new String[0];
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(String s)
    {
        char chars[] = s.toCharArray();
        int length = chars.length;
        int i = 0;
        // The flag alternates between a bounds check and decoding one character, so each index is
        // XORed exactly once. For a one-character input the first character is decoded before the
        // first check.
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
            // The key slot is i % 5: index 3 takes case 3 and index 4 takes default, then index 5
            // starts again at case 0.
            switch(i % 5)
            {
            default:
                c = '\032';
                break;

            case 0: // '\0'
                c = '\016';
                break;

            case 1: // '\001'
                c = '0';
                break;

            case 2: // '\002'
                c = '\001';
                break;

            case 3: // '\003'
                c = '3';
                break;
            }
            chars[i] = (char)(chars[i] ^ c);
            i++;
            decodeNext = false;
        }
    }
}
