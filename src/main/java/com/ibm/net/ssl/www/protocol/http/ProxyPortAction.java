/*
 * Privileged action that reports a port through the first slot of a one-element array owned by the
 * caller, so the result escapes through the array and run itself returns null. The port comes from
 * Integer.getInteger on a decoded property name, with 80 as the fallback.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.security.PrivilegedAction;

class ProxyPortAction implements PrivilegedAction
{
	/**
	 * Owned by the caller; run writes only index 0.
	 */
	private final int[] port;
	private final HttpConnection connection;
	
	ProxyPortAction(HttpConnection connection, int[] port)
	{
		this.connection = connection;
		this.port = port;
	}
	
	public Object run()
	{
		// Integer.getInteger yields 80 when the named property is missing or does not parse as a
		// decimal integer, so port[0] is set on either branch.
		if (System.getProperty(decodeString("")) != null)
			port[0] =  Integer.getInteger( decodeString(""), 80);
		else
			port[0] =  Integer.getInteger( decodeString(""), 80);
		return null;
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
    		case 0: strArray[i] ^= '\001'; break;
    		case 1: strArray[i] ^= ')'; break;
    		case 2: strArray[i] ^= 'G'; break;
    		case 3: strArray[i] ^= 'n'; break;
    		default: strArray[i] ^= 'z'; break;
    		}
    		i++;
    	}
    	while (i < strArray.length);
    	return new String(strArray);
    }
}
