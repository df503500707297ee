/*
 * SSL client-socket factory that creates no sockets. Each of its five createSocket variants throws
 * SocketException with a decoded message, including the one that would layer over an existing
 * socket. Both cipher-suite queries report empty arrays. It is package-private and decodes its
 * messages with its own five-slot XOR key.
 */
package javax.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class DefaultSSLSocketFactory extends SSLSocketFactory
{

    DefaultSSLSocketFactory()
    {
    }

    public Socket createSocket(String s, int i)
        throws IOException
    {
        // Throws before any connection attempt; the host and port are not used.
        throw new SocketException(decrypt(""));
    }

    public Socket createSocket(Socket socket, String s, int i, boolean flag)
        throws IOException
    {
        // The layered variant throws too, and leaves the passed socket and the boolean flag
        // untouched.
        throw new SocketException(decrypt(""));
    }

    public Socket createSocket(InetAddress inetaddress, int i)
        throws IOException
    {
        throw new SocketException(decrypt(""));
    }

    public Socket createSocket(String s, int i, InetAddress inetaddress, int j)
        throws IOException
    {
        throw new SocketException(decrypt(""));
    }

    /**
     * Throws whatever the remote or local address and ports are.
     */
    public Socket createSocket(InetAddress inetaddress, int i, InetAddress localAddress, int j)
        throws IOException
    {
        throw new SocketException(decrypt(""));
    }

    public String[] getDefaultCipherSuites()
    {
        // A zero-length array, never null, so a caller's loop over the suites simply runs zero
        // times.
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
        // decodeNext makes each pass either test i against length or decode chars[i] and advance.
        // A one-character input skips the first test and decodes index 0 immediately.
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
            // i % 5 picks the key: index 6 uses case 1 and index 14 uses default, because 14 % 5
            // is 4.
            switch(i % 5)
            {
            default:
                c = '5';
                break;

            case 0: // '\0'
                c = '\033';
                break;

            case 1: // '\001'
                c = '[';
                break;

            case 2: // '\002'
                c = '}';
                break;

            case 3: // '\003'
                c = ' ';
                break;
            }
            chars[i] = (char)(chars[i] ^ c);
            i++;
            decodeNext = false;
        }
    }
}
