/*
 * Reads one fixed system property as a PrivilegedAction, yielding null when the property is not
 * set.
 */
package com.ibm.jsse;

import java.security.PrivilegedAction;

class PrivilegedPropertyReaderFour implements PrivilegedAction
{
	public Object run()
	{
		return System.getProperty(decodeString(""));
	}

	// Undoes the XOR scrambling of embedded strings
	private static String decodeString(String in)
	{
		// Index mod 5 picks the XOR value, so index 5 reuses case 0.
		char c[]=in.toCharArray();
		int i=0;
		do
		{
			switch(i%5)
				{
					case 0:
						c[i]=(char)(c[i]^3);
						break;
					case 1:
						c[i]=(char)(c[i]^125);
						break;
					case 2:
						c[i]=(char)(c[i]^110);
						break;
					case 3:
						c[i]=(char)(c[i]^10);
						break;
					default:
						c[i]=(char)(c[i]^29);
				}
			i++;
		}
		while(i<c.length);
		return new String (c);
	}
}
