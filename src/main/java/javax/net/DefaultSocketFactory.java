/*
 * Creates plain sockets for SocketFactory: each create method passes its arguments unchanged to
 * the matching java.net.Socket constructor, so the returned socket is already connected, and a
 * failed lookup or connect surfaces as that constructor's UnknownHostException or IOException.
 */
package javax.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The default socket factory: it creates plain sockets.
 */
class DefaultSocketFactory extends SocketFactory
{

    DefaultSocketFactory()
    {
    }

    public Socket createSocket(String host, int port)
        throws IOException, UnknownHostException
    {
        return new Socket(host, port);
    }

    public Socket createSocket(InetAddress address, int port)
        throws IOException
    {
        return new Socket(address, port);
    }

    /**
     * The local address and port choose the end the socket binds to before it connects; a local
     * port of 0 lets the system pick one.
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
        throws IOException, UnknownHostException
    {
        return new Socket(host, port, localAddress, localPort);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException
    {
        return new Socket(address, port, localAddress, localPort);
    }
}
