package com.ibm.net.ssl;

import java.security.PrivilegedAction;
import java.security.Security;

/**
 * Reads the Security property holding the default KeyManager algorithm.
 */
class ProviderPropertyAction implements PrivilegedAction {
	
	/**
	 * Execute a privileged operation.
	 *
	 * @return the value from the privileged computation, if any
	 */
	public Object run() {
		String type = Security.getProperty(decryptString(""));
		return type;
	}

	/**
	 * Decrypts an obfuscated string.
	 */
	private static String decryptString(String encrypted) {
		char chars[] = encrypted.toCharArray();
		int	 n = chars.length;
		int i = 0;
		do {
			char c = chars[i];
			int j = i % 5;
			char c1 = 
				(j != 0) ? (
				(j != 1) ? (
				(j != 2) ? (
				(j != 3) ? '1' : '\033'
				) : '\f'
				) : '='
				) : ';';
			chars[i] = (char)(c ^ c1);
		} while (++i < n);
		return new String(chars);
	}

}
