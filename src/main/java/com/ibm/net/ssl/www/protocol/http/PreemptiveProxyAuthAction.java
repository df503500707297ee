package com.ibm.net.ssl.www.protocol.http;

import java.security.PrivilegedAction;

/**
 * Reads whether the response of a proxy is checked against the
 * authentication that was sent to it.
 */
class PreemptiveProxyAuthAction implements PrivilegedAction
{
    public Object run() {
        // True only if the property is "true", ignoring case. An unset property gives false.
        return Boolean.valueOf(Boolean.getBoolean("http.auth.digest.validateProxy"));
    }
}
