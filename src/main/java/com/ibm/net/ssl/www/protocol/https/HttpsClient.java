package com.ibm.net.ssl.www.protocol.https;

import com.ibm.net.ssl.www.protocol.http.HttpConnection;
import com.ibm.net.ssl.www.protocol.http.HttpRequest;
import com.ibm.net.ssl.www.protocol.http.ProxyEndpoint;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTP request over SSL.  The subclass supplies the socket factory and
 * the hostname verifier of the secure connection.
 */
abstract class HttpsClient extends HttpRequest
{

    /**
     * @param url        the URL of the request.
     * @param connection a connection to use for the first request, or null.
     */
    HttpsClient(URL url, HttpConnection connection) throws IOException
    {
        super(url, (ProxyEndpoint)null);
        this.connection = connection;
    }

    /**
     * <p>Return the SSLSocketFactory for opening SSL sockets.</p>
     */
    protected abstract SSLSocketFactory getSslSocketFactory();

    /**
     * <p>Return HostnameVerifier associated with this connection.</p>
     */
    protected abstract HostnameVerifier getHostnameVerifier();

    /**
     * Opens a secure connection unless one is given.
     */
    protected void openConnection() throws IOException
    {
        // Repeated calls keep the first connection and stream.
        if (connected) {
            return;
        }
        // A connection given to the constructor is used as is. Otherwise one is opened with the
        // subclass's socket factory and hostname verifier.
        if (connection == null) {
            connection = HttpsConnection.getConnection(getSslSocketFactory(), url, getHostnameVerifier());
        }
        // The cast requires the connection's output stream to be a PrintStream; any other type
        // throws ClassCastException.
        printStream = (PrintStream)connection.getOutputStream();
        connected = true;
    }
}
