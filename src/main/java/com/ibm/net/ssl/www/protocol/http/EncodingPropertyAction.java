/*
 * Reads one system property for use with AccessController.doPrivileged. The explicit null default
 * means an unset property yields null, the same result the one-argument getProperty gives.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.security.PrivilegedAction;

class EncodingPropertyAction implements PrivilegedAction
{
    public Object run() {
        return System.getProperty(unscramble(""), null);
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
                    key = 98;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 69;
                    break;
            }
            cA1[i] = (char)(cA1[i] ^ key);
            ++i;
        } while (i < length);
        return new String(cA1);
    }
}
