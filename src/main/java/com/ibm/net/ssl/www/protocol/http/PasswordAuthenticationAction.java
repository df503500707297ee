/*
 * Wraps a call to java.net.Authenticator in a PrivilegedAction so it can run through
 * AccessController.doPrivileged. The constructor stores the details of the challenge, and run
 * passes them on unchanged.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.net.Authenticator;
import java.net.InetAddress;
import java.security.PrivilegedAction;

/**
 * Asks the installed Authenticator for a user name and password.
 */
class PasswordAuthenticationAction implements PrivilegedAction
{
    private final String host;
    private final InetAddress address;
    private final int port;
    private final String protocol;
    private final String prompt;
    private final String scheme;

    PasswordAuthenticationAction(String host, InetAddress address, int port,
                                 String protocol, String prompt, String scheme) {
        this.host = host;
        this.address = address;
        this.port = port;
        this.protocol = protocol;
        this.prompt = prompt;
        this.scheme = scheme;
    }

    public Object run() {
        // Returns the PasswordAuthentication typed as Object, or null when no default
        // Authenticator is installed.
        return Authenticator.requestPasswordAuthentication(host, address, port, protocol, prompt, scheme);
    }
}
