/*
 * Privileged action that returns one system property, named by a decoded constant, or null when it
 * is unset. HttpsConnection.readProxyHost runs it and treats an empty value like null.
 */
package com.ibm.net.ssl.www.protocol.https;

import java.security.PrivilegedAction;

class HttpsProxyHostAction implements PrivilegedAction
{
	private final HttpsConnection connection;

	HttpsProxyHostAction(HttpsConnection connection)
	{
		this.connection = connection;
	}

	public Object run()
	{
		// Runs inside doPrivileged, so the property read is checked against this code's
		// permissions rather than the caller's.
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
			case 0: strArray[i] ^= '\034'; break;
			case 1: strArray[i] ^= 'C'; break;
			case 2: strArray[i] ^= 'O'; break;
			case 3: strArray[i] ^= '<'; break;
			default: strArray[i] ^= 'p'; break;
			}
			i++;
		}
		while (i < strArray.length);
		return new String(strArray);
	}
}
