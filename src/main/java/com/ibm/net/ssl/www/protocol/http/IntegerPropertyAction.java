/*
 * Reads an integer system property for use with AccessController.doPrivileged and returns it
 * boxed. Integer.getInteger gives null when the property is unset or does not decode as a decimal,
 * hex or octal integer. In that case DigestState.getDefaultLimit() is returned instead, so the
 * result is never null.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.security.PrivilegedAction;

class IntegerPropertyAction implements PrivilegedAction
{
    public Object run() {
        Integer prop = Integer.getInteger(unscramble(""));
        if (prop == null) {
            prop = new Integer(DigestState.getDefaultLimit());
        }
        return prop;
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
                    key = 61;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 53;
                    break;
            }
            cA1[i] = (char)(cA1[i] ^ key);
            ++i;
        } while (i < length);
        return new String(cA1);
    }
}
