package com.ibm.sslite;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A server socket whose accepted connections are SSL connections.  Every
 * server socket is tied to a {@link HandshakeConfig HandshakeConfig} object
 * holding the policy for the connections it accepts, and to an arbitrary
 * correlator object that accompanies those connections.
 *
 * @see SSLConnection
 */
public class SslServerSocket extends ServerSocket
{
    /**
     * Assigns port and backlog, and associates a policy and correlator
     * with this <CODE>SslServerSocket</CODE>.
     *
     * @param port Connection port number.
     * @param backlog Backlog of accepted connections.
     * @param hierarch May hold keystore and other application policy.
     * @param correlator An arbitrary object, or null.
     * @exception IOException If the server socket cannot be created.
     */
    public SslServerSocket(int port, int backlog, HandshakeConfig hierarch, Object correlator)
    throws IOException
    {
        super(port, backlog);
        policy = hierarch;
        this.correlator = correlator;
    }

    /**
     * Assigns port, internet address and backlog, and associates a policy
     * and correlator with this <CODE>SslServerSocket</CODE>.
     *
     * @param port Connection port number.
     * @param backlog Backlog of accepted connections.
     * @param addr Interface address of the communications interface.
     * @param hierarch May hold keystore and other application policy.
     * @param correlator An arbitrary object, or null.
     * @exception IOException If the server socket cannot be created.
     */
    public SslServerSocket(int port, int backlog, InetAddress addr, HandshakeConfig hierarch, Object correlator)
    throws IOException
    {
        super(port, backlog, addr);
        policy = hierarch;
        this.correlator = correlator;
    }

    /**
     * Assigns port, and associates a policy and correlator with this
     * <CODE>SslServerSocket</CODE>.
     *
     * @param port Connection port number.
     * @param hierarch May hold keystore and other application policy.
     * @param correlator An arbitrary object, or null.
     * @exception IOException If the server socket cannot be created.
     */
    public SslServerSocket(int port, HandshakeConfig hierarch, Object correlator)
    throws IOException
    {
        super(port);
        policy = hierarch;
        this.correlator = correlator;
    }

    /**
     * Accepts a connection and wraps it in an SSL connection that uses the
     * policy and correlator of this server socket.
     *
     * @return The accepted connection.
     * @exception IOException Reasons include an I/O error during an
     * attempt to establish the connection.
     */
    public Socket accept()
    throws IOException
    {
        return new SSLConnection(super.accept(), SSLConnection.LEGACY_MODE, policy, SSLConnection.SSL_MODE, correlator);
    }

    /**
     * Returns the handshake configuration associated with this object.
     */
    public HandshakeConfig getPolicy()
    {
        return policy;
    }

    /**
     * Returns the object (or null) passed to the constructor.
     *
     * @see #toString
     */
    public Object getCorrelator()
    {
        return correlator;
    }

    /**
     * Returns a diagnostic string describing this SSL server socket.
     *
     * @see #getCorrelator
     */
    public String toString()
    {
        return new StringBuffer(decodeLiteral("")).append(super.toString()).append("").toString();
    }

    // Data fields
    private HandshakeConfig  policy;
    private Object              correlator;

    private static String decodeLiteral(String enc)
    {
        char[] buf = enc.toCharArray();
	int len = buf.length;
	int off = 0, mask;
	boolean done = len <= 1;
	while (!done)
	{
	    if (off >= len)
		return new String(buf);
	    done = true;
	    continue;
	}
	do
	{
	    mask = 0;
	    switch (off % 5)
	    {
		case 0:
		    mask = 35;
		    break;

		case 1:
		    mask = 64;
		    break;

		case 2:
		    mask = 75;
		    break;

		case 3:
		    mask = 120;
		    break;

		default:
		    mask = 114;
		    break;
	    }
	    buf[off] = (char)(buf[off] ^ mask);
	}
	while (++off != len);
	return new String(buf);
    }


}
