package com.ibm.jsse;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of a JSSESocket.  The handshake is done on the first
 * write; closing the stream closes the socket.
 */
final class SSLOutputStream extends OutputStream {
    private final JSSESocket socket;
    private OutputStream output;

    SSLOutputStream(JSSESocket socket) {
        this.socket = socket;
    }

    /**
     * Synchronized so that concurrent first calls start the connection once and share one stream.
     */
    private synchronized OutputStream stream() throws IOException {
        if (this.output == null) {
            this.socket.initConnection();
            this.output = this.socket.connection.getOutputStream();
        }
        return this.output;
    }

    public void write(int b) throws IOException {
        this.stream().write(b);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.stream().write(buffer, offset, length);
    }

    /**
     * A flush before any write also starts the connection and handshake.
     */
    public void flush() throws IOException {
        this.stream().flush();
    }

    /**
     * Closes the socket itself, not only this direction.
     */
    public void close() throws IOException {
        this.socket.close();
    }
}
