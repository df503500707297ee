/*
 * Privileged action that reports a proxy port through a caller's one-element array. When one
 * property is set, run stores a property's integer value, or 80 if that value is missing or not a
 * number. Otherwise the slot keeps what the caller put there. HttpsConnection.readProxyPort passes
 * {0}, so it gets 0 back when the property is unset.
 */
package com.ibm.net.ssl.www.protocol.https;

import java.security.PrivilegedAction;

class HttpsProxyPortAction implements PrivilegedAction {
	private final HttpsConnection connection;
	private final int[] port;
	
	HttpsProxyPortAction(HttpsConnection connection, int[] port) {
		this.connection = connection;
		this.port = port;
	}
	
    public Object run() {
	    // run always returns null; the array is its only output.
	    if (System.getProperty(decodeString("")) != null) {
	    	port[0] = Integer.getInteger(decodeString(""), 80).intValue();
	    }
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
	            case 0: strArray[i] ^= 'p'; break;
	            case 1: strArray[i] ^= '\f'; break;
	            case 2: strArray[i] ^= 'p'; break;
	            case 3: strArray[i] ^= '\036'; break;
	            default: strArray[i] ^= 'J'; break;
	            }
	            i++;
	        }
	        while (i < strArray.length);
	        return new String(strArray);
	    }
}
