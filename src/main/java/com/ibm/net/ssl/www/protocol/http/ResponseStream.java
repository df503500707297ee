package com.ibm.net.ssl.www.protocol.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a response.  At its end the pending authentication of the
 * request is checked against the response.
 */
class ResponseStream extends FilterInputStream
{
    private final HttpRequest request;
    private boolean ended;

    ResponseStream(HttpRequest request, InputStream in) {
        super(in);
        this.request = request;
    }

    public int read() throws IOException {
        int b = super.read();
        if (b < 0) {
            end();
        }
        return b;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Only the end of the stream triggers the check. A count of zero does not.
        int count = super.read(buffer, offset, length);
        if (count < 0) {
            end();
        }
        return count;
    }

    private void end() throws IOException {
        // The flag makes the check run once, even if the end is read again.
        if (!ended) {
            ended = true;
            HttpRequest.resumeAuth(request, true);
        }
    }
}
