package com.ibm.net.ssl.www.protocol.http;

import java.security.PrivilegedAction;

/**
 * Reads the user agent that the application configured, if any.
 */
class UserAgentAction implements PrivilegedAction
{
    public Object run() {
        // Returns null if the property is unset.
        return System.getProperty("http.agent");
    }
}
