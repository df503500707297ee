/*
 * Reads one system property inside AccessController.doPrivileged. ConverterFactory uses the value
 * as the package holding converter classes; an unset property yields null, and the factory then
 * falls back to a fixed package name without caching it.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.security.PrivilegedAction;

class ConverterPropertyAction implements PrivilegedAction
{
    public Object run() {
        return System.getProperty(unscramble(""));
    }
    
    // Decodes an XOR-obfuscated string constant.
    private static String unscramble(final String sS1) {
        // Keys repeat every five chars, and XOR with the same key again restores each char.
        final char[] cA1 = sS1.toCharArray();
        final int length = cA1.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 51;
                    break;
            }
            cA1[i] = (char)(cA1[i] ^ key);
            ++i;
        } while (i < length);
        return new String(cA1);
    }
}
