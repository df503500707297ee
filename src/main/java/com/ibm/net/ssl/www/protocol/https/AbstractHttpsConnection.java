package com.ibm.net.ssl.www.protocol.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Base class for HTTPS URL connections that keeps the headers of the
 * connection in a <CODE>HeaderMap</CODE>.
 */
abstract class AbstractHttpsConnection extends URLConnection
{

    /**
     * <p>Constructor takes a URL to open a connection to.</p>
     *
     * @param url  A URL to open a connection to.
     */
    public AbstractHttpsConnection(URL url)
    {
        super(url);
    }

    /**
     * The HTTP headers associated with this connection.
     *
     * @return The HTTP headers associated with this connection.
     */
    public HeaderMap getHeaders()
    {
        return headers;
    }

    /**
     * The HTTP headers associated with this connection.
     *
     * @param hdrs The <CODE>HeaderMap</CODE> used as basis for the HTTP headers.
     */
    public void setHeaders(HeaderMap hdrs)
    {
        headers = hdrs;
    }

    /**
     * Assigns the specified name/value pair as a header of this connection.
     *
     * @see        java.net.URLConnection#getRequestProperty(java.lang.String)
     * @exception  IllegalAccessError if the connection has already been made
     * @exception  NullPointerException if the name is null
     */
    public void setRequestProperty(String name, String value)
    {
        if (connected) throw new IllegalAccessError(decodeLiteral(""));
        if (name == null) throw new NullPointerException(decodeLiteral(""));
        headers.set(name, value);
    }

    /**
     * Returns the value of the named header field.
     *
     */
    public String getHeaderField(String name)
    {
        try {
            getInputStream();
        } catch (Exception e) {
            return null;
        }
        return (headers == null) ? null : headers.findValue(name);
    }

    /**
     * Returns the key for the <CODE>n</CODE><sup>th</sup> header field.
     *
     * @param  n  An integer.
     * @return The key for the <CODE>n</CODE><sup>th</sup> header
     *         field, or null if the key does not exist.
     */
    public String getHeaderFieldKey(int n)
    {
        try {
            getInputStream();
        } catch (Exception e) {
            return null;
        }
        return (headers == null) ? null : headers.getKey(n);
    }

    /**
     * Returns the <code>n</code><sup>th</sup> header field.
     *
     * @param  n  An integer.
     * @return The value of the <code>n</code><sup>th</sup> header
     *          field, or null if the value does not exist.
     */
    public String getHeaderField(int n)
    {
        try {
            getInputStream();
        } catch (Exception e) {
            return null;
        }
        return (headers == null) ? null : headers.getValue(n);
    }

    /**
     * Returns the content type of this connection.
     */
    public String getContentType()
    {
        if (contentType == null) {
            contentType = getHeaderField(decodeLiteral(""));
        }
        //  If no type was found in the headers, guess it from the
        //  stream, then from the headers again and the URL.
        if (contentType == null) {
            String type = null;
            try {
                type = guessContentTypeFromStream(getInputStream());
            } catch (java.io.IOException ex) {
            }
            String enc = headers.findValue(decodeLiteral(""));
            if (type == null) {
                type = headers.findValue(decodeLiteral(""));
                if (type == null) {
                    if (url.getFile().endsWith("")) {
                        type = decodeLiteral("");
                    } else {
                        type = guessContentTypeFromName(url.getFile());
                    }
                }
            }
            if (type == null || (enc != null && !enc.equalsIgnoreCase(decodeLiteral("")) && !enc.equalsIgnoreCase(decodeLiteral("")) && !enc.equalsIgnoreCase(decodeLiteral("")))) {
                type = decodeLiteral("");
            }
            contentType = type;
        }
        return contentType;
    }

    /**
     * Sets the content type of this connection.
     *
     * @param type  Content type.
     */
    public void setContentType(String type)
    {
        contentType = type;
    }

    /**
     * Returns the content length of this connection, or -1 if it is unknown.
     */
    public int getContentLength()
    {
        try {
            getInputStream();
        } catch (Exception e) {
            return -1;
        }
        int result = contentLength;
        if (result < 0) {
            try {
                result = Integer.parseInt(headers.findValue(decodeLiteral("")));
                contentLength = result;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Set the contentLength on this AbstractHttpsConnection.
     *
     */
    protected void setContentLength(int length)
    {
        contentLength = length;
    }

    /**
     * Do we have a query string?
     *
     */
    public boolean hasNoQuery()
    {
        return url.getFile().indexOf('?') < 0;
    }

    /**
     * Releases the url object.
     */
    public void releaseUrl()
    {
        url = null;
    }

    // Data fields.
    protected HeaderMap headers = new HeaderMap();
    private int contentLength = -1;
    private String contentType;

    private static String decodeLiteral(String enc)
    {
        char[] buf = enc.toCharArray();
        int len = buf.length;
        int off = 0, mask;
        boolean done = len <= 1;
        while (!done) {
            if (off >= len) return new String(buf);
            done = true;
            continue;
        }
        do {
            mask = 0;
            switch (off % 5) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 36;
            }
            buf[off] = (char) (buf[off] ^ mask);
        } while (++off != len);
        return new String(buf);
    }
}
