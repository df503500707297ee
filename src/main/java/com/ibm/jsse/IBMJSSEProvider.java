/*
 * Registers a security provider whose name, info text and eight property entries all come from
 * decodeString, and puts an instance first in the provider list when install() is called. The
 * constructor sets the static installed flag, so once any instance has been built, install() adds
 * nothing.
 */
package com.ibm.jsse;

import java.security.Provider;
import java.security.Security;

public final class IBMJSSEProvider extends Provider {
	private static boolean installed;

	public IBMJSSEProvider() {
		super(decodeString(""), 1.4, decodeString(""));
		put(decodeString(""), decodeString(""));
		put(decodeString(""), decodeString(""));
		put(decodeString(""), decodeString(""));
		put(decodeString(""), decodeString(""));
		put(decodeString(""), decodeString(""));
		put(decodeString(""), decodeString(""));
		put(decodeString(""), decodeString(""));
		put(decodeString(""), decodeString(""));
		installed = true;
	}

	public static synchronized void install() {
		if (!installed) {
			Security.insertProviderAt(new IBMJSSEProvider(), 1);
		}
	}

	/**
	 * Each char is XORed with one of five keys chosen by its index mod 5, so index 7 uses the
	 * case-2 key 44; running the result through again restores the input.
	 */
	private static String decodeString(String input) {
		char[] chars = input.toCharArray();
		int length = chars.length;
		int index = 0;
		int checkEnd = 1;
		if(length <= 1) {
			checkEnd = 0;
		}

		while(true) {
			if (checkEnd != 0) {
				if (index < length) {
					checkEnd = 0;
					continue;
				}

				return new String(chars);
			}

			char[] target = chars;
			int position = index;
			char current;
			int key;
			while(true) {
				current = target[position];
				switch (index % 5) {
					case 0: {
						key = 125;
						break;
					}
					case 1: {
						key = 49;
						break;
					}
					case 2: {
						key = 44;
						break;
					}
					case 3: {
						key = 64;
						break;
					}
					default: {
						key = 105;
						break;
					}
				}

				target[position] = ((char)(current ^ key));
				++index;
				if (length != 0) {
					break;
				}

				target = chars;
				position = length;
			}

			checkEnd = 1;
		}
	}
}
