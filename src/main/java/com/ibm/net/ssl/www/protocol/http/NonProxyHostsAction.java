/*
 * Privileged action that returns the value of one system property, named by a decoded constant, or
 * null when it is unset. Callers run it under AccessController.doPrivileged.
 * HttpsConnection.readNonProxyHosts splits the result into its set of hosts that bypass the proxy.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.security.PrivilegedAction;

public class NonProxyHostsAction implements PrivilegedAction {
	private final HttpConnection connection;
	
	public NonProxyHostsAction(HttpConnection connection) {
		this.connection = connection;
	}
	
	public Object run() {
		// A null result makes the caller treat the exempt-host list as empty.
		return System.getProperty(decodeString(""));
	}
	
    // XOR-decodes a string constant with a five-value key
    private static String decodeString(String str)
    {
        char[] strArray = str.toCharArray();
        int i = 0;
        do
        {
            switch(i % 5)
            {
            case 0: strArray[i] ^= 'n'; break;
            case 1: strArray[i] ^= '['; break;
            case 2: strArray[i] ^= '\030'; break;
            case 3: strArray[i] ^= 'X'; break;
            default: strArray[i] ^= 'D'; break;
            }
            i++;
        }
        while (i < strArray.length);
        return new String(strArray);
    }
}
