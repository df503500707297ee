package com.ibm.net.ssl.www.protocol.http;

import java.nio.charset.StandardCharsets;

/**
 * Constants of the HTTP protocol handlers.
 */
public final class HttpConstants
{
    /**
     * The encoding of the request line and the header lines.
     */
    public static final String ENCODING = StandardCharsets.ISO_8859_1.name();

    /**
     * Private because the class only holds constants.
     */
    private HttpConstants() {
    }
}
