package com.ibm.jsse;

import java.security.PrivilegedAction;

class SystemPropertyAction implements PrivilegedAction {

    public Object run() {
        return System.getProperty(decryptString(""));
    }
    private static String decryptString(String encryptedString){
		// XOR each character with a repeating five-character mask
		char[] key = {(char) 80,(char) 39,(char) 8,(char) 107,(char) 125};
		char[] x = encryptedString.toCharArray();
		int i = 0;
		do {
			x[i] = (char) (x[i] ^ key[i % 5]);
			i++;
		} while (i < x.length);
		return new String(x);
	}
}// end class SystemPropertyAction
