package com.ibm.sslite;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This class extends the java.net.Socket class with an SSL layer.
 * It either is the connected socket itself or wraps another socket, and
 * hands its streams and closing to a connection state object.
 *
 * @see SslServerSocket
 */
public class SSLConnection extends Socket
{

    /**
     * Wraps an existing socket.
     *
     * @param sock The socket to wrap.
     * @param legacyMode Whether to bring up in legacy mode.
     * @param policy May hold keystore and other application policy.
     * @param server Selects the handshake type of this connection.
     * @param corr An arbitrary object, or null.
     * @exception IOException If the policy is null or the socket fails.
     */
    public SSLConnection(Socket sock, boolean legacyMode, HandshakeConfig policy, boolean server, Object corr)
    throws IOException, SslException
    {
        init(sock, legacyMode, policy, server, sock.getPort(), corr);
    }

    /**
     * Connects to the given host and port.
     *
     * @param host   Host name to connect to.
     * @param port   Port number to connect to.
     * @param policy May hold keystore and other application policy.
     * @param server Selects the handshake type of this connection.
     * @param corr   An arbitrary object, or null.
     * @exception IOException If the policy is null or the connection fails.
     */
    public SSLConnection(String host, int port, HandshakeConfig policy, boolean server, Object corr)
    throws UnknownHostException, IOException, SslException
    {
        super(host, port);
        init(this, LEGACY_MODE, policy, server, port, corr);
    }

    /**
     * Connects to the given address and port.
     *
     * @param addr   Internet address to connect to.
     * @param port   Port number to connect to.
     * @param policy May hold keystore and other application policy.
     * @param server Selects the handshake type of this connection.
     * @param corr   An arbitrary object, or null.
     * @exception IOException If the policy is null or the connection fails.
     */
    public SSLConnection(InetAddress addr, int port, HandshakeConfig policy, boolean server, Object corr)
    throws IOException, UnknownHostException, SslException
    {
        super(addr, port);
        init(this, LEGACY_MODE, policy, server, port, corr);
    }

    /**
     * Connects to the given host and port from the given local address and port.
     *
     * @param host  Host name to connect to.
     * @param port  Port number to connect to.
     * @param ih    Interface address of the local communications interface
     * @param localPort Local port number
     * @param policy May hold keystore and other application policy.
     * @param server Selects the handshake type of this connection.
     * @param corr   An arbitrary object, or null.
     * @exception IOException If the policy is null or the connection fails.
     */
    public SSLConnection(String host, int port, InetAddress ih, int localPort,
                         HandshakeConfig policy, boolean server, Object corr)
    throws IOException, UnknownHostException, SslException
    {
        super(host, port, ih, localPort);
        init(this, LEGACY_MODE, policy, server, port, corr);
    }

    /**
     * Connects to the given address and port from the given local address and port.
     *
     * @param addr  Internet address.
     * @param port  port number to connect to
     * @param ih    Interface address of the local communications interface
     * @param localPort Local port number
     * @param policy May hold keystore and other application policy.
     * @param server Selects the handshake type of this connection.
     * @param corr   An arbitrary object, or null.
     * @exception IOException If the policy is null or the connection fails.
     */
    public SSLConnection(InetAddress addr, int port, InetAddress ih, int localPort,
                         HandshakeConfig policy, boolean server, Object corr)
    throws IOException, UnknownHostException, SslException
    {
        super(addr, port, ih, localPort);
        init(this, LEGACY_MODE, policy, server, port, corr);
    }

    /**
     * Assigns data required during the handshake process.
     *
     */
    private void init(Socket sock, boolean legacyMode, HandshakeConfig p, boolean srv, int port, Object corr)
    throws IOException, StoreException
    {
        if (p == null) {
            throw new StoreException(1);
        }
        secured          = srv;
        wrappedSocket    = sock;
        correlator       = corr;
        clientAuth       = p.requireClientAuth;
        savedSoTimeout = getSoTimeout();
        setSoTimeout(1500 / 3);
        currentSoTimeout = savedSoTimeout;
        state = srv ?
                new TlsHandshake(this, legacyMode, p, !clientAuth) :
                new ClientHandshake(this, legacyMode, p, port, !clientAuth);
    }

    /**
     * Either restores the saved timeout or closes the underlying socket.
     *
     * @param keepOpen true to restore the saved timeout, false to close the socket.
     */
    final void releaseSocket(boolean keepOpen) throws IOException
    {
        if (keepOpen) {
            setSoTimeout(savedSoTimeout);
            return;
        }
        if (this == wrappedSocket) {
            super.close();
            return;
        }
        wrappedSocket.close();
    }

    /**
     * Returns the output stream of the underlying socket.
     */
    final OutputStream getRawOutputStream() throws IOException
    {
        if (this == wrappedSocket) {
            return super.getOutputStream();
        }
        return wrappedSocket.getOutputStream();
    }

    /**
     * Returns the input stream of the underlying socket.
     */
    final InputStream getRawInputStream() throws IOException
    {
        if (this == wrappedSocket) {
            return super.getInputStream();
        }
        return wrappedSocket.getInputStream();
    }

    /**
     * Sets SSL policy to use in the connection.
     *
     * @param policy Sets a new SSL policy for this connection.
     * @exception IOException If the policy is null or the messaging layer terminates
     * @see #getPolicy()
     */
    public void setPolicy(HandshakeConfig policy) throws IOException
    {
        if (policy == null) {
            throw new StoreException(1);
        }
        state.inputLayer.sendMessage(policy);
    }

    /**
     * <p>Closes the socket and cleans up.</p>
     * <p>Without a secure session the underlying socket is closed directly; otherwise the close is handed to the
     * connection state.</p>
     * @exception IOException If the messaging layer terminates abruptly
     */
    public void close() throws IOException
    {

        // state 4: no secure session
        if (state.connState == 4) {
            if (wrappedSocket == this) {
                super.close();
            } else {
                wrappedSocket.close();
            }
        } else {
            state.close();
        }
    }


    /**
     * Returns input stream used for communication using this socket.
     *
     * @exception IOException If the messaging layer terminates
     */
    public InputStream getInputStream() throws IOException
    {
        return state.getInputStream();
    }


    /**
     * Returns output stream used for communication using this socket.
     *
     * @exception IOException If the messaging layer terminates
     */
    public OutputStream getOutputStream() throws IOException
    {
        return state.getOutputStream();
    }


    /**
     * Returns socket's peer.
     */
    public InetAddress getInetAddress()
    {
        return (wrappedSocket == this) ? super.getInetAddress() : wrappedSocket.getInetAddress();
    }


    /**
     * Returns socket's local address.
     */
    public InetAddress getLocalAddress()
    {
        return (wrappedSocket == this) ? super.getLocalAddress() : wrappedSocket.getLocalAddress();
    }


    /**
     * Returns peer's port number
     */
    public int getPort()
    {
        return (wrappedSocket == this) ? super.getPort() : wrappedSocket.getPort();
    }


    /**
     * Returns socket's local port number.
     */
    public int getLocalPort()
    {
        return (wrappedSocket == this) ? super.getLocalPort() : wrappedSocket.getLocalPort();
    }


    /**
     * Sets socket's timeout.
     *
     * @exception SocketException If the timeout cannot be set
     */
    public synchronized void setSoTimeout(int timeout) throws SocketException
    {
        if (wrappedSocket == this) {
            super.setSoTimeout(timeout);
        } else {
            wrappedSocket.setSoTimeout(timeout);
        }
        currentSoTimeout = timeout;
    }


    /**
     * Returns socket's timeout.
     *
     * @exception SocketException If the timeout cannot be read
     */
    public synchronized int getSoTimeout() throws SocketException
    {
        return (wrappedSocket == this) ? super.getSoTimeout() : wrappedSocket.getSoTimeout();
    }


    /**
     * Sets this socket's linger timeout property.
     *
     * @exception SocketException If the property cannot be set
     */
    public void setSoLinger(boolean on_off, int timeout) throws SocketException
    {
        if (wrappedSocket == this) {
            super.setSoLinger(on_off, timeout);
        } else {
            wrappedSocket.setSoLinger(on_off, timeout);
        }
    }


    /**
     * Returns this socket's linger timeout property.
     *
     * @exception SocketException If the property cannot be read
     */
    public int getSoLinger() throws SocketException
    {
        return (wrappedSocket == this) ? super.getSoLinger() : wrappedSocket.getSoLinger();
    }


    /**
     * Sets this socket's no-delay TCP property.
     *
     * @exception SocketException If the property cannot be set
     */
    public void setTcpNoDelay(boolean on_off) throws SocketException
    {
        if (wrappedSocket == this) {
            super.setTcpNoDelay(on_off);
        } else {
            wrappedSocket.setTcpNoDelay(on_off);
        }
    }


    /**
     * Checks this socket's nodelay TCP property.
     *
     * @exception SocketException If the property cannot be read
     */
    public boolean getTcpNoDelay() throws SocketException
    {
        return (wrappedSocket == this) ? super.getTcpNoDelay() : wrappedSocket.getTcpNoDelay();
    }


    /**
     * Returns a diagnostic string describing this SSL connection.
     */
    public String toString()
    {
        return (new StringBuffer(decodeLiteral(""))).append(wrappedSocket == this ? super.toString() : wrappedSocket.toString()).append("").toString();
    }


    /**
     * Returns the server flag passed when this connection was created.
     *
     * @return the flag that selected the handshake type.
     */
    public boolean isSecured()
    {

        return secured;
    }


    /**
     * Returns the connection's session.
     *
     * @see SslSession
     */
    public SslSession getSession()
    {
        return state.getPendingSession();
    }

    /**
     * Returns the connection's ciphersuite.
     *
     * @return a string describing the cipher suite being used.
     */
    public String getCipherSuite()
    {
        if (state.connState == 4) return decodeLiteral("");
        return HandshakeConfig.nameOf(state.getPendingSession().cipherSuite);
    }


    /**
     * Returns the label of this connection.
     */
    public String getLabel()
    {
        return decodeLiteral("");
    }


    /**
     * Returns the connection's own certificate.
     */
    public Certificate2 getSslOutputStream()
    {
        return state.getPendingSession().localCertificate;
    }


    /**
     * Returns the peer's certificate, or null without a secure session.
     */
    public Certificate2 getSslInputStream()
    {
        if (state.connState == 4) return null;
        return state.getPendingSession().peerCertificate;
    }


    /**
     * Returns the correlator, if any, set when this socket was created.
     */
    public Object getCorrelator()
    {
        return correlator;
    }

    // Data fields.
    Object              correlator;

    int currentSoTimeout;
    int savedSoTimeout;

    /**
     * Value false, passed as legacy mode for accepted connections.
     */
    public static final boolean LEGACY_MODE = false;

    /**
     * Value true, passed as server flag for accepted connections.
     */
    public static final boolean SSL_MODE   = true;

    private SslConnection       state;
    private boolean           secured;
    private boolean           clientAuth;
    private Socket              wrappedSocket;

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
		    mask = 59;
		    break;

		case 1:
		    mask = 86;
		    break;

		case 2:
		    mask = 40;
		    break;

		case 3:
		    mask = 64;
		    break;

		default:
		    mask = 21;
		    break;
	    }
	    buf[off] = (char)(buf[off] ^ mask);
	}
	while (++off != len);
	return new String(buf);
    }


}
