package com.ibm.net.ssl.www.protocol.https;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

class SecureHttpConnection extends HttpsClient
{

    /**
     * <p>Takes the socket factory and hostname verifier from the given HTTPS connection.</p>
     */
    SecureHttpConnection(URL url, com.ibm.net.ssl.www.protocol.http.HttpConnection httpcon, HttpsURLConnection con) throws IOException
    {
        super(url, httpcon);
        connection = con;
    }

    /**
     * <p>Return the SSLSocketFactory for opening SSL sockets.</p>
     */
    protected SSLSocketFactory getSslSocketFactory()
    {
        return connection.getSSLSocketFactory();
    }

    /**
     * <p>Return HostnameVerifier associated with this connection.</p>
     */
    protected HostnameVerifier getHostnameVerifier()
    {
        return connection.getHostnameVerifier();
    }

    // Data fields.
    private HttpsURLConnection connection;
}
