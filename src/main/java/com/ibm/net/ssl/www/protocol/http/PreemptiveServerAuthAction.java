package com.ibm.net.ssl.www.protocol.http;

import java.security.PrivilegedAction;

/**
 * Reads whether the response of a server is checked against the
 * authentication that was sent to it.
 */
class PreemptiveServerAuthAction implements PrivilegedAction
{
    public Object run() {
        // True only if the property is "true", ignoring case. An unset property gives false.
        return Boolean.valueOf(Boolean.getBoolean("http.auth.digest.validateServer"));
    }
}
