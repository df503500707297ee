package com.ibm.net.ssl.www.protocol.http;

/**
 * The host and port of the proxy that a request goes through; a null host
 * means a direct connection.
 */
public class ProxyEndpoint
{
    // the port of HTTP when a URL names none
    private static final int HTTP_PORT = 80;

    /**
     * A null host means a direct connection. The port is kept as given.
     */
    public final String host;
    public final int port;

    public ProxyEndpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Returns the port of a URL that names none.
     */
    public int getDefaultPort() {
        // This is 80 whatever the host or port.
        return HTTP_PORT;
    }
}
