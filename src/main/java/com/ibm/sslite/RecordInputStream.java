package com.ibm.sslite;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

final class RecordInputStream extends FileInputStream
{

    // Data fields.
    private byte[] singleByte;
    private RecordLayer       engine;

    RecordInputStream(RecordLayer recordLevel) throws IOException
    {
        super(recordLevel.input instanceof FileInputStream ? ((FileInputStream)recordLevel.input).getFD() : new FileDescriptor());
        engine = recordLevel;
        singleByte = new byte[1];
    }

    /**
     * <p>Close the current input stream.</p>
     * <p>In raw mode the underlying input stream is closed, otherwise the close is handed to the session.
     * Either way this stream lets go of its record layer.</p>
     */
    public void close() throws IOException
    {
        if (engine != null) {
            if (engine.rawMode == true) {
                engine.input.close();
            } else {
                engine.session.close();
            }

            engine = null;
        }
    }

    /**
     * Read an "array" worth of bytes.
     *
     * @param buf readers buffer
     * @return number of bytes read
     * @exception IOException if the stream read has problems
     */
    public int read(byte[] buf) throws IOException
    {
        return read(buf, 0, buf.length);
    }

    /**
     * Read one byte. It is synchronized for multiple-thread friendliness.
     *
     * @return next byte, 0 to 255, or -1 at the end of the stream
     * @exception IOException if the stream read has problems
     */
    public synchronized int read() throws IOException
    {
        if (read(singleByte, 0, 1) == -1) return -1;
        int result = (int)singleByte[0] & 0xFF;
        return result;
    }

    /**
     * This is synchronized so that multiple threads can read.
     * @param buf readers buffer
     * @param off readers offset
     * @param len number of bytes to be read
     * @return number of bytes read
     * @exception IOException if the stream is closed or the read has problems
     */
    public synchronized int read(byte[] buf, int off, int len) throws IOException
    {
        if (engine == null) throw new IOException();

        int read = engine.read(buf, off, len);
        return read;
    }

    /**
     * How many bytes can we read?
     * @return the number of bytes that can be possibly read without blocking.
     * @exception IOException if the stream is closed
     */
    public int available() throws IOException
    {
        if (engine == null) throw new IOException();
        int available = engine.available();
        return available;
    }
    /**
     * <p>Skip n bytes in the stream by reading bytes.</p>
     * @return long The number of bytes read.
     */
    public long skip(long n) throws IOException
    {
        long read = 0;

        // Read one byte at a time
        for (read = 0; read < n; read++) {
            if (read() < 0) break;
        }
        return read;
    }

    /**
     * Does nothing.
     */
    protected void finalize()
    {
    }

}
