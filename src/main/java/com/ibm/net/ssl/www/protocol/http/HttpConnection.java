package com.ibm.net.ssl.www.protocol.http;

import com.ibm.net.ssl.www.protocol.https.HeaderMap;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URL;
import java.security.AccessController;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A connection to an HTTP server, directly or through a proxy, that carries
 * one request and its response.  The response body is read up to the end of
 * the connection; the connection is not kept for further requests.
 */
public class HttpConnection
{
    // the port of HTTP when a URL names none
    private static final int HTTP_PORT = 80;

    /**
     * Connections kept for reuse by subclasses, by URL and socket factory.
     */
    protected static final ConnectionCache cache = new ConnectionCache();

    protected boolean usingProxy;
    protected URL url;
    protected String serverHost;
    protected int serverPort;
    protected boolean secure;
    protected boolean fromCache;
    protected Socket serverSocket;
    protected PrintStream serverOutput;
    private InputStream serverInput;
    private String proxyHost;
    private int proxyPort;

    protected HttpConnection() {
    }

    /**
     * Connects to the server of the URL through the given proxy.
     *
     * @param url       the URL of the request.
     * @param proxyHost the proxy, or null to connect directly.
     * @param proxyPort the port of the proxy, or -1 for the default port.
     */
    public HttpConnection(URL url, String proxyHost, int proxyPort) throws IOException {
        connect(url, proxyHost, proxyPort);
    }

    /**
     * Connects to the server of the URL, through the proxy that the system
     * properties name unless the host is excluded from it.
     */
    public static HttpConnection open(URL url) throws IOException {
        return open(url, false);
    }

    /**
     * Connects to the server of the URL, through the proxy that the system
     * properties name unless the host is excluded from it.
     *
     * @param urlAuthenticated whether the request carries credentials; as
     *        connections are not shared, it does not change the connection.
     */
    public static HttpConnection open(URL url, boolean urlAuthenticated) throws IOException {
        HttpConnection connection = new HttpConnection();
        // The proxy host and port come from privileged actions, as the system properties may need
        // permission.
        String host = (String) AccessController.doPrivileged(new ProxyPropertyAction(connection));
        // One-element holder that the action can write the port into. It stays -1, meaning the
        // default port, unless set.
        int[] port = { -1 };
        AccessController.doPrivileged(new ProxyPortAction(connection, port));
        // An empty proxy host, or a host in the non-proxy list, means a direct connection.
        if (host != null && (host.length() == 0 || connection.isNonProxyHost(url.getHost()))) {
            host = null;
        }
        connection.connect(url, host, port[0]);
        return connection;
    }

    /**
     * Connects to the server of the URL through the given proxy.
     */
    public static HttpConnection open(URL url, String host, int port, boolean urlAuthenticated) throws IOException {
        // The urlAuthenticated flag has no effect here.
        return new HttpConnection(url, host, port);
    }

    // the non-proxy hosts are separated by '|' and may start or end with '*'
    private boolean isNonProxyHost(String host) {
        String hosts = (String) AccessController.doPrivileged(new NonProxyHostsAction(this));
        if (hosts == null) {
            return false;
        }
        host = host.toLowerCase();
        StringTokenizer st = new StringTokenizer(hosts, "|");
        while (st.hasMoreTokens()) {
            String pattern = st.nextToken().trim().toLowerCase();
            if (pattern.equals(host)
                || pattern.startsWith("*") && host.endsWith(pattern.substring(1))
                || pattern.endsWith("*") && host.startsWith(pattern.substring(0, pattern.length() - 1))) {
                return true;
            }
        }
        return false;
    }

    private void connect(URL url, String proxyHost, int proxyPort) throws IOException {
        this.url = url;
        serverHost = url.getHost();
        serverPort = url.getPort() != -1 ? url.getPort() : getDefaultPort();
        if (proxyHost != null) {
            this.proxyHost = proxyHost;
            // A negative proxy port also falls back to the default port.
            this.proxyPort = proxyPort < 0 ? getDefaultPort() : proxyPort;
            usingProxy = true;
        }
        openServer();
    }

    protected int getDefaultPort() {
        return HTTP_PORT;
    }

    /**
     * Opens the socket to the server or proxy and does the handshake, if any.
     */
    protected void openServer() throws IOException {
        // When a proxy is used, the socket goes to the proxy and not to the server of the URL.
        serverSocket = usingProxy ? createSocket(proxyHost, proxyPort) : createSocket(serverHost, serverPort);
        performHandshake();
        // A handshake may already have set the output stream, so it is kept and not replaced.
        if (serverOutput == null) {
            // The stream is buffered without autoflush, so send must flush it.
            serverOutput = new PrintStream(new BufferedOutputStream(serverSocket.getOutputStream()), false, HttpConstants.ENCODING);
        }
        serverInput = new BufferedInputStream(serverSocket.getInputStream());
    }

    protected Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    /**
     * Does nothing for a plain connection; a secure connection does its
     * handshake here.
     */
    public void performHandshake() throws IOException {
    }

    /**
     * Returns true if this connection was taken from the cache.
     */
    protected boolean isReused() {
        return fromCache;
    }

    /**
     * Returns the host that this connection goes to: the proxy, if any.
     */
    public String getHost() {
        return usingProxy ? proxyHost : serverHost;
    }

    /**
     * Returns the port that this connection goes to: that of the proxy, if any.
     */
    public int getPort() {
        return usingProxy ? proxyPort : serverPort;
    }

    /**
     * Returns the request URI: the whole URL for a proxy, else its file.
     */
    public String getRequestPath() {
        if (usingProxy) {
            String external = url.toExternalForm();
            int hash = external.indexOf('#');
            return hash < 0 ? external : external.substring(0, hash);
        }
        String file = url.getFile();
        return file.length() == 0 ? "/" : file;
    }

    /**
     * Returns false: the connection is closed after the response.
     */
    public boolean usePersistentConnection() {
        return false;
    }

    public OutputStream getOutputStream() {
        return serverOutput;
    }

    public InputStream getInputStream() {
        return serverInput;
    }

    /**
     * Sends the header lines, an empty line and the body, if any.
     */
    public void send(HeaderMap headers, ByteArrayOutputStream body) throws IOException {
        headers.print(serverOutput);
        if (body != null) {
            body.writeTo(serverOutput);
        }
        // Without this flush the buffered request may never reach the server.
        serverOutput.flush();
    }

    /**
     * Reads the status line and the header lines of the response.
     *
     * @param headers the map that receives the lines.
     * @param entry   the request that the response belongs to.
     */
    public void readResponse(HeaderMap headers, CacheEntry entry) throws IOException {
        headers.readFrom(serverInput);
    }

    public void close() {
        disconnect();
    }

    public void disconnect() {
        // Closing the socket also closes its streams. A failure on close is ignored.
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Idle connections, found by the protocol, host and port of their URL
     * and by their socket factory.
     */
    public static final class ConnectionCache
    {
        private final Vector entries = new Vector();

        /**
         * Takes an idle connection out of the cache, or returns null.
         */
        public synchronized HttpConnection get(URL url, Object factory) {
            // Searches from the newest entry. A match is taken out of the cache, so only one
            // caller gets it.
            for (int i = entries.size(); --i >= 0; ) {
                Object[] entry = (Object[]) entries.elementAt(i);
                URL key = (URL) entry[0];
                // The factory must be the same object. Ports are compared as given, so an explicit
                // 80 does not match a URL without a port.
                if (entry[1] == factory && key.getProtocol().equalsIgnoreCase(url.getProtocol())
                    && key.getHost().equalsIgnoreCase(url.getHost()) && key.getPort() == url.getPort()) {
                    entries.removeElementAt(i);
                    return (HttpConnection) entry[2];
                }
            }
            return null;
        }

        /**
         * Puts an idle connection into the cache.
         */
        public synchronized void put(URL url, Object factory, HttpConnection connection) {
            entries.addElement(new Object[] { url, factory, connection });
        }
    }
}
