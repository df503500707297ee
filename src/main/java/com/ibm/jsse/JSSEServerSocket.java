/*
 * Plain server socket that turns each accepted connection into a JSSESocket bound to the same
 * JsseSslContext. Cipher suite, protocol and client-auth settings go straight to that shared
 * context, so they also change every socket already made from it. The client-mode and
 * session-creation flags are kept here and copied into each socket at accept time.
 */
package com.ibm.jsse;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;

public final class JSSEServerSocket extends SSLServerSocket {
    private JsseSslContext context;
    private boolean useClientMode;
    private boolean enableSessionCreation;

    {
        // Session creation defaults to on for both constructors; useClientMode is left false, so
        // accepted sockets act as the server side unless changed.
        this.enableSessionCreation = true;
    }

    JSSEServerSocket(int port, int backlog, JsseSslContext context) throws IOException {
        super(port, backlog);
        this.context = context;
    }

    JSSEServerSocket(int port, int backlog, InetAddress bindAddress, JsseSslContext context) throws IOException {
        super(port, backlog, bindAddress);
        this.context = context;
    }

    public Socket accept() throws IOException {
        // Both flags are copied by value, so later setter calls affect only connections accepted
        // afterwards.
        return new JSSESocket(super.accept(), this.context, this.useClientMode, this.enableSessionCreation);
    }

    public String[] getEnabledCipherSuites() {
        return this.context.getSuiteNames();
    }

    public void setEnabledCipherSuites(String[] suites) {
        this.context.setOptions(suites);
    }

    public String[] getSupportedCipherSuites() {
        return this.context.getSupportedOptions();
    }

    /**
     * Reports the context's enabled list, the same call getEnabledProtocols makes.
     */
    public String[] getSupportedProtocols() {
        return this.context.getEnabledOptions();
    }

    public String[] getEnabledProtocols() {
        return this.context.getEnabledOptions();
    }

    public void setEnabledProtocols(String[] protocols) {
        this.context.setLevelsByName(protocols);
    }

    public void setNeedClientAuth(boolean need) {
        this.context.setNeedClientAuth(need);
    }

    public boolean getNeedClientAuth() {
        return this.context.isNeedClientAuth();
    }

    public void setWantClientAuth(boolean want) {
        this.context.setWantClientAuth(want);
    }

    public boolean getWantClientAuth() {
        return this.context.isWantClientAuth();
    }

    public void setUseClientMode(boolean mode) {
        this.useClientMode = mode;
    }

    public boolean getUseClientMode() {
        return this.useClientMode;
    }

    public void setEnableSessionCreation(boolean flag) {
        this.enableSessionCreation = flag;
    }

    public boolean getEnableSessionCreation() {
        return this.enableSessionCreation;
    }
}
