package com.ibm.jsse;

import java.io.IOException;
import java.io.InputStream;

/**
 * The input stream of a JSSESocket.  The handshake is done on the first
 * read; closing the stream closes the socket.
 */
final class SSLInputStream extends InputStream {
    private final JSSESocket socket;
    private InputStream input;

    SSLInputStream(JSSESocket socket) {
        this.socket = socket;
    }

    /**
     * Synchronized so that concurrent first calls start the connection once and share one stream.
     */
    private synchronized InputStream stream() throws IOException {
        if (this.input == null) {
            this.socket.initConnection();
            this.input = this.socket.connection.getInputStream();
        }
        return this.input;
    }

    public int read() throws IOException {
        return this.stream().read();
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return this.stream().read(buffer, offset, length);
    }

    /**
     * Even available() starts the connection and handshake.
     */
    public int available() throws IOException {
        return this.stream().available();
    }

    /**
     * Closes the socket itself, not only this direction.
     */
    public void close() throws IOException {
        this.socket.close();
    }
}
