/*
 * Encodes a byte stream block by block. Subclasses supply the buffer size, the unit size and how
 * one unit is written, and may override begin, writeCount, writeNewline and finish. Input is read
 * into a getBufferSize() buffer, each block is cut into getUnitSize() units, and newlines separate
 * blocks. begin must run before writeNewline, because it creates the PrintStream that writeNewline
 * prints through. The two loop variants differ only in where the newline after a block is written.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class StreamEncoder
{
    /**
     * Replaced by begin on every encode call, so concurrent calls on one instance share it.
     */
    protected PrintStream out;
    
    protected abstract int getUnitSize();
    
    protected abstract int getBufferSize();
    
    protected void begin(final OutputStream outStream) throws IOException {
        this.out = new PrintStream(outStream);
    }
    
    protected void finish(final OutputStream outStream) throws IOException {
    }
    
    protected void writeCount(final OutputStream outStream, final int bufferSize) throws IOException {
    }
    
    protected void writeNewline(final OutputStream outStream) throws IOException {
        this.out.println();
    }
    
    protected abstract void writeBlock(final OutputStream p0, final byte[] p1, final int p2, final int p3) throws IOException;
    
    /**
     * Fills the buffer one read() at a time and stops early only at end of stream, so a short
     * count means the input is exhausted; an empty stream gives 0.
     */
    protected int readBlock(final InputStream inStream, final byte[] buffer) throws IOException {
        int i = 0;
        while (i < buffer.length) {
            final int c = inStream.read();
            if (c == -1) {
                return i;
            }
            buffer[i] = (byte)c;
            ++i;
        }
        return buffer.length;
    }
    
    /**
     * Example with buffer size 57 and unit size 3 on 60 bytes: the first block of 57 becomes 19
     * units followed by a newline. The second block of 3 becomes one unit and, being short, ends
     * the loop without a newline. Exactly 114 bytes give two full blocks, each followed by a
     * newline, and then a zero read ends the loop. Empty input writes only what begin and finish
     * write.
     */
    public void encode(final InputStream inStream, final OutputStream outStream) throws IOException {
        int c;
        final byte[] buffer = new byte[this.getBufferSize()];
        this.begin(outStream);
        while ((c = this.readBlock(inStream, buffer)) != 0) {
            this.writeCount(outStream, c);
            int j = 0;
            while (j < c) {
                // The last unit of a block may be shorter: with c equal to 5 and unit size 3, the
                // units cover bytes 0 to 2 and 3 to 4.
                if (j + this.getUnitSize() <= c) {
                    this.writeBlock(outStream, buffer, j, this.getUnitSize());
                }
                else {
                    this.writeBlock(outStream, buffer, j, c - j);
                }
                j += this.getUnitSize();
            }
            // A short block means the input has ended, so no newline follows it.
            if (c < this.getBufferSize()) {
                break;
            }
            this.writeNewline(outStream);
        }
        this.finish(outStream);
    }
    
    public void encode(final byte[] b, final OutputStream outStream) throws IOException {
        this.encode(new ByteArrayInputStream(b), outStream);
    }
    
    public String encodeToString(final byte[] b) {
        final ByteArrayOutputStream st = new ByteArrayOutputStream();
        try {
            this.encode(new ByteArrayInputStream(b), st);
            // Decodes the encoded bytes with a fixed named charset. Any failure, including an
            // unsupported charset, becomes an Error.
            return st.toString(unscramble(""));
        }
        catch (final Exception e) {
            throw new Error(unscramble(""));
        }
    }
    
    /**
     * Same as encode, except a newline follows every non-empty block including the final short
     * one, so output from non-empty input always ends with a newline.
     */
    public void encodeDoWhile(final InputStream inStream, final OutputStream outStream) throws IOException {
        int c;
        final byte[] buffer = new byte[this.getBufferSize()];
        this.begin(outStream);
        while ((c = this.readBlock(inStream, buffer)) != 0) {
            this.writeCount(outStream, c);
            int i = 0;
            while (i < c) {
                if (i + this.getUnitSize() <= c) {
                    this.writeBlock(outStream, buffer, i, this.getUnitSize());
                }
                else {
                    this.writeBlock(outStream, buffer, i, c - i);
                }
                i += this.getUnitSize();
            }
            this.writeNewline(outStream);
            if (c < this.getBufferSize()) {
                break;
            }
        }
        this.finish(outStream);
    }
    
    public void encodeDoWhile(final byte[] b, final OutputStream outStream) throws IOException {
        this.encodeDoWhile(new ByteArrayInputStream(b), outStream);
    }
    
    public String encodeToStringDoWhile(final byte[] b) {
        final ByteArrayOutputStream st = new ByteArrayOutputStream();
        try {
            this.encodeDoWhile(new ByteArrayInputStream(b), st);
        }
        catch (final Exception e) {
            throw new Error(unscramble(""));
        }
        // Decodes with the platform default charset, unlike encodeToString.
        return st.toString();
    }
    
    // Decodes an XOR-obfuscated string constant.
    private static String unscramble(final String sS1) {
        // Each char is XORed with one of five keys chosen by its index modulo 5. Applying the same
        // key again restores the char.
        final char[] cA1 = sS1.toCharArray();
        final int length = cA1.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 21;
                    break;
            }
            cA1[i] = (char)(cA1[i] ^ key);
            ++i;
        } while (i < length);
        return new String(cA1);
    }
}
