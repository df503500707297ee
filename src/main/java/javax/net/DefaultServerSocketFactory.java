/*
 * Creates plain server sockets for ServerSocketFactory: each create method passes its port,
 * backlog and bind address unchanged to the matching java.net.ServerSocket constructor, which
 * binds at once and throws IOException when it cannot.
 */
package javax.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The default server socket factory: it creates plain server sockets.
 */
class DefaultServerSocketFactory extends ServerSocketFactory
{

    /**
     * Package-private, so only code in javax.net can make one.
     */
    DefaultServerSocketFactory()
    {
    }

    public ServerSocket createServerSocket(int port)
        throws IOException
    {
        return new ServerSocket(port);
    }

    public ServerSocket createServerSocket(int port, int backlog)
        throws IOException
    {
        return new ServerSocket(port, backlog);
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddress)
        throws IOException
    {
        return new ServerSocket(port, backlog, bindAddress);
    }
}
