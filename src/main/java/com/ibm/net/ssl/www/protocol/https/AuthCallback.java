package com.ibm.net.ssl.www.protocol.https;

import java.net.URL;

/**
 * Supplies the credentials of an HTTP authentication challenge.
 */
public interface AuthCallback
{
    /**
     * Returns true if this callback handles the authentication scheme.
     */
    boolean supportsScheme(String scheme);

    /**
     * Returns the encoded credentials for the URL, scheme and realm, or null.
     */
    String getCredentials(URL url, String scheme, String realm);
}
