/*
 * Creates URL stream handlers by reflection. The requested protocol name is placed between a fixed
 * prefix and suffix to form a class name, and that class is loaded with Class.forName and created
 * through its no-arg constructor.
 */
package com.ibm.jsse;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

class ProtocolHandlerFactory implements URLStreamHandlerFactory {
	/**
	 * Decoded once when the class initializes and reused for every protocol.
	 */
	private static String protocolPrefix = decodeString("");

        public URLStreamHandler createURLStreamHandler(String protocol) {
                String className = new StringBuffer().append(protocolPrefix).append("").append(protocol).append(decodeString("")).toString();
                try {
                    Class urlClass = Class.forName(className);
                    return (URLStreamHandler) urlClass.newInstance();
                } catch (ClassNotFoundException ex) { 
                    ex.printStackTrace(); 

                } catch (InstantiationException ex) { 
                    ex.printStackTrace(); 
                } catch (IllegalAccessException ex) { 
                    ex.printStackTrace(); 
                }
                // Each load or instantiation failure is printed and then ends here, so this method
                // never returns null, which would let URL fall back to its built-in handlers.
                throw new InternalError(new StringBuffer().append(decodeString("")).append(protocol).append(decodeString("")).toString());
        }

        ProtocolHandlerFactory() {
        }

	// Undoes the XOR scrambling of embedded strings
	private static String decodeString(String in)
	{
		char c[]=in.toCharArray();
		int i=0;
		do
		{
			switch(i%5)
				{
					case 0:
						c[i]=(char)(c[i]^71);
						break;
					case 1:
						c[i]=(char)(c[i]^56);
						break;
					case 2:
						c[i]=(char)(c[i]^15);
						break;
					case 3:
						c[i]=(char)(c[i]^68);
						break;
					default:
						c[i]=(char)(c[i]^44);
				}
			i++;
		}
		while(i<c.length);
		return new String (c);
	}
}
