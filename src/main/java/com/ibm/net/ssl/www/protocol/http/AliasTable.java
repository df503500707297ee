package com.ibm.net.ssl.www.protocol.http;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Maps the names of character encodings to the historical names that the
 * converter classes are named after.
 */
class AliasTable
{
    private AliasTable() {
    }

    /**
     * Returns the historical name of the given encoding, or null if the
     * encoding is not supported.
     */
    static String lookupAlias(final String charset) {
        try {
            // Nothing is written; the writer only resolves the name. For example, UTF-8 gives
            // UTF8. A null charset throws NullPointerException instead.
            return new OutputStreamWriter(new ByteArrayOutputStream(), charset).getEncoding();
        }
        catch (final UnsupportedEncodingException e) {
            return null;
        }
    }
}
