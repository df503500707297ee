/*
 * Privileged action that returns the value of one system property, named by a decoded constant, or
 * null when it is unset. It is meant to run under AccessController.doPrivileged. The decoder XORs
 * each character with a five-element key that repeats, so position i uses key element i mod 5.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.security.PrivilegedAction;

class ProxyPropertyAction implements PrivilegedAction
{
    private final HttpConnection connection;

    ProxyPropertyAction(HttpConnection connection)
    {
        this.connection = connection;
    }

    public Object run()
    {
        return System.getProperty(decodeString(""));
    }

    // XOR-decodes a string constant with a five-value key
    private static String decodeString(String str)
    {
        char[] strArray = str.toCharArray();
        int i = 0;
        do
        {
            // Example: position 7 uses case 2, since 7 % 5 is 2.
            switch(i % 5)
            {
            case 0: strArray[i] ^= 0x11; break;
            case 1: strArray[i] ^= 'V'; break;
            case 2: strArray[i] ^= '\\'; break;
            case 3: strArray[i] ^= 0x13; break;
            default: strArray[i] ^= 0x0f; break;
            }
            i++;
        }
        while (i < strArray.length);
        return new String(strArray);
    }
}
