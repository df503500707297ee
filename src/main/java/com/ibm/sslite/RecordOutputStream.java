/*
 * Output stream over a RecordLayer. In raw mode, writes, flushes and close go straight to the
 * layer's output stream; otherwise writes become records written by the layer, and close is handed
 * to the session.
 */
package com.ibm.sslite;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

final class RecordOutputStream extends FileOutputStream
{
    // Data fields.
    private byte[]            singleByte;
    private RecordLayer       engine;

    RecordOutputStream(RecordLayer recordlevel) throws IOException
    {
        // The superclass gets the underlying stream's descriptor when there is one, else an empty
        // one; all three write methods are overridden, so writes never reach it.
        super(recordlevel.output instanceof FileOutputStream ? ((FileOutputStream)recordlevel.output).getFD() : new FileDescriptor());
        singleByte = new byte[1];
        engine = recordlevel;
    }

    /**
     * Close
     */
    public void close() throws IOException
    {
        if (engine == null) return;

        if (engine.rawMode == true) {
            engine.output.close();
            return;
        }

        engine.session.close();
        // Clearing engine makes later writes and flushes throw IOException; the raw branch returns
        // first, leaving engine set.
        engine = null;
    }

    /**
     * <p>Flush the stream.</p>
     */
    public synchronized void flush() throws IOException
    {
        if (engine == null) throw new IOException();

        if (engine.rawMode == true) {
            engine.output.flush();
            return;
        }

        engine.flush();
    }

    /**
     * <p>Write a single byte.</p>
     */
    public synchronized void write(int i) throws IOException
    {
        // The cast keeps the low eight bits, so 0x1FF is written as 0xFF; synchronizing guards the
        // shared singleByte buffer.
        singleByte[0] = (byte)i;
        write(singleByte, 0, 1);
    }

    /**
     * Write out an entire byte array.
     *
     * @param buf writers buffer
     * @exception IOException if the stream write has problems
     */
    public void write(byte[] buf) throws IOException
    {
        write(buf, 0, buf.length);
    }

    public synchronized void write(byte buf[], int off, int len) throws IOException
    {
        if (engine == null) throw new IOException();
        if (engine.rawMode == true) {
            engine.output.write(buf, off, len);
            return;
        }
        engine.writeRecord(23, buf, off, len, 1); // 23: application data record
    }
    protected void finalize()
    {
    }

}
