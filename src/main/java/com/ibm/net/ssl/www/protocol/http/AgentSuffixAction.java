package com.ibm.net.ssl.www.protocol.http;

import java.security.PrivilegedAction;

/**
 * Reads the Java version, which ends the default user agent.
 */
class AgentSuffixAction implements PrivilegedAction
{
    /**
     * Returns null if the property is unset.
     */
    public Object run() {
        return System.getProperty("java.version");
    }
}
