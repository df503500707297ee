/*
 * Gives every server socket it creates the one JsseSslContext passed at construction. It reports
 * that context's suite names as the default cipher suites and its supported options as the
 * supported ones.
 */
package com.ibm.jsse;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Creates the SSL server sockets of a context.
 */
final class JSSEServerSocketFactory extends SSLServerSocketFactory {
    // the backlog of java.net.ServerSocket when none is given
    private static final int DEFAULT_BACKLOG = 50;
    private final JsseSslContext context;

    JSSEServerSocketFactory(JsseSslContext context) {
        this.context = context;
    }

    /**
     * With no backlog given, DEFAULT_BACKLOG is passed, so this call behaves like the two-argument
     * overload with 50.
     */
    public ServerSocket createServerSocket(int port) throws IOException {
        return new JSSEServerSocket(port, DEFAULT_BACKLOG, this.context);
    }

    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return new JSSEServerSocket(port, backlog, this.context);
    }

    /**
     * Only this overload passes a bind address to JSSEServerSocket.
     */
    public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddress) throws IOException {
        return new JSSEServerSocket(port, backlog, bindAddress, this.context);
    }

    /**
     * The default and supported lists come from different context methods, so they can differ.
     */
    public String[] getDefaultCipherSuites() {
        return this.context.getSuiteNames();
    }

    public String[] getSupportedCipherSuites() {
        return this.context.getSupportedOptions();
    }
}
