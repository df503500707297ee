/*
 * Turns each SSLSocketFactory createSocket overload into the matching JSSESocket constructor,
 * always with the JsseSslContext passed at construction. Both cipher suite lists are read from
 * that context.
 */
package com.ibm.jsse;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Creates the SSL sockets of a context.
 */
final class JSSESocketFactory extends SSLSocketFactory {
    private final JsseSslContext context;

    JSSESocketFactory(JsseSslContext context) {
        this.context = context;
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return new JSSESocket(host, port, this.context);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return new JSSESocket(host, port, localAddress, localPort, this.context);
    }

    public Socket createSocket(InetAddress address, int port) throws IOException {
        return new JSSESocket(address, port, this.context);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return new JSSESocket(address, port, localAddress, localPort, this.context);
    }

    /**
     * Layers SSL over an already connected socket. autoClose goes after the context in the
     * JSSESocket argument order, not in the position it has in this method's parameters.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return new JSSESocket(socket, host, port, this.context, autoClose);
    }

    /**
     * The context is asked on every call, and this factory caches nothing.
     */
    public String[] getDefaultCipherSuites() {
        return this.context.getSuiteNames();
    }

    public String[] getSupportedCipherSuites() {
        return this.context.getSupportedOptions();
    }
}
