package com.ibm.net.ssl.www.protocol.http;

import java.util.Vector;

/**
 * Parses the value of an authentication header: a sequence of tokens, each
 * optionally followed by '=' and a value that may be quoted.  The first
 * token is the scheme.
 */
class HeaderParser
{
    private final Vector keys = new Vector();
    private final Vector values = new Vector();

    HeaderParser(String raw) {
        int length = raw == null ? 0 : raw.length();
        int i = 0;
        while (i < length) {
            char c = raw.charAt(i);
            // Commas and blanks only separate tokens. Runs of them are skipped, so empty tokens
            // never appear.
            if (c == ',' || Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            // For example, Digest realm="a b", nonce=x gives the keys Digest, realm and nonce with
            // the values null, "a b" and x.
            while (i < length && (c = raw.charAt(i)) != '=' && c != ',' && !Character.isWhitespace(c)) {
                i++;
            }
            // The key is empty when the text starts with '=' at this point.
            String key = raw.substring(start, i);
            while (i < length && Character.isWhitespace(raw.charAt(i))) {
                i++;
            }
            String value = null;
            if (i < length && raw.charAt(i) == '=') {
                i++;
                while (i < length && Character.isWhitespace(raw.charAt(i))) {
                    i++;
                }
                StringBuffer sb = new StringBuffer();
                if (i < length && raw.charAt(i) == '"') {
                    for (i++; i < length && (c = raw.charAt(i)) != '"'; i++) {
                        // A backslash takes the next character literally. A trailing backslash is
                        // kept as is.
                        if (c == '\\' && i + 1 < length) {
                            c = raw.charAt(++i);
                        }
                        sb.append(c);
                    }
                    // Steps past the closing quote. For an unclosed quote this leaves i past the
                    // end, which ends the loop.
                    i++;
                } else {
                    for (; i < length && (c = raw.charAt(i)) != ',' && !Character.isWhitespace(c); i++) {
                        sb.append(c);
                    }
                }
                value = sb.toString();
            }
            keys.addElement(key);
            values.addElement(value);
        }
    }

    /**
     * Returns the n<sup>th</sup> token, or null.
     */
    String getToken(int n) {
        // n must not be negative.
        return n < keys.size() ? (String) keys.elementAt(n) : null;
    }

    /**
     * Returns the value of the named parameter, or null.
     */
    String findValue(String name) {
        for (int i = 0; i < keys.size(); i++) {
            // Names match ignoring case. For a duplicate name, the first value wins. A token
            // without '=' gives null.
            if (((String) keys.elementAt(i)).equalsIgnoreCase(name)) {
                return (String) values.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Returns the value of the named parameter, or null.
     */
    String getParameter(String name) {
        return findValue(name);
    }
}
