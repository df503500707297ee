/*
 * Converts char arrays into bytes for a charset. Subclasses do the per-charset work through
 * convertChars, flushBuffer, reset and getMaxBytesPerChar, and this class adds a replacement loop,
 * whole-array conversion and a single-char test. Instances come from ConverterFactory, which finds
 * and creates a subclass either by charset name or from the default charset. After a convertChars
 * call fails, the replacement methods read charsConsumed, bytesWritten and pendingChars to work
 * out where to resume. The strict flag and the replacement bytes are per-instance state shared by
 * every conversion run on that instance.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

public abstract class CharEncoder
{
    /**
     * Starts true. convertCharsWithReplacement and flushBufferWithReplacement throw
     * IllegalStateException when it is false, and convert forces it true for its own call and
     * restores it afterwards.
     */
    protected boolean strict;
    /**
     * Bytes written in place of malformed input. It starts as the single byte 63, and
     * setReplacement only accepts arrays of at most getMaxBytesPerChar() bytes.
     */
    protected byte[] replacement;
    /**
     * After a failed conversion this is read as the input index reached; adding pendingChars gives
     * the index where the replacement loop resumes.
     */
    protected int charsConsumed;
    /**
     * This is an absolute index into the output array, not a count from the start offset. Callers
     * subtract their bOff to get a count, and convert passes it straight to flushBuffer as the
     * next write position.
     */
    protected int bytesWritten;
    /**
     * Chars to step past at the malformed input. The replacement methods add it to charsConsumed
     * and then set it to zero.
     */
    protected int pendingChars;
    
    public static CharEncoder getDefault() {
        // Asks the factory for the default-charset converter of type 1, which selects the second
        // class-name prefix.
        return (CharEncoder)ConverterFactory.newDefaultConverter(1);
    }
    
    public static CharEncoder forName(final String charsetName) throws UnsupportedEncodingException {
        // Throws UnsupportedEncodingException when no converter class exists for the name or its
        // alias, or when that class cannot be instantiated.
        return (CharEncoder)ConverterFactory.newConverter(1, charsetName);
    }
    
    public abstract String getCharsetName();
    
    public abstract int convertChars(final char[] p0, final int p1, final int p2, final byte[] p3, final int p4, final int p5) throws MalformedInputException, UnmappableCharacterException, BufferOverflowException;
    
    /**
     * Each pass calls convertChars from coff, and on success returns bytesWritten minus bOff. On
     * malformed input it writes the replacement bytes and resumes after the bad chars. Example:
     * bOff 0, end 10, a one-byte replacement, and malformed input met after 4 bytes. The
     * replacement goes to index 4 and boff becomes 5. Conversion then restarts at charsConsumed
     * plus pendingChars, or the method returns 5 if that index reaches nOff.
     */
    public int convertCharsWithReplacement(final char[] cA, final int sOff, final int nOff, final byte[] bA, final int bOff, final int end) throws BufferOverflowException {
        if (!this.strict) {
            throw new IllegalStateException(unscramble(""));
        }
        int coff = sOff;
        int boff = bOff;
        while (coff < nOff) {
            try {
                this.convertChars(cA, coff, nOff, bA, boff, end);
                return this.getBytesWritten() - bOff;
            }
            catch (final MalformedInputException e) {
                final byte[] rep = this.replacement;
                final int nret = rep.length;
                boff = this.getBytesWritten();
                // The whole replacement must fit before end; if it does not, nothing is written.
                if (boff + nret > end) {
                    throw new BufferOverflowException();
                }
                int i = 0;
                while (i < nret) {
                    bA[boff++] = rep[i++];
                }
                coff = this.getCharsConsumed() + this.pendingChars;
                this.pendingChars = 0;
                // Input ended at the malformed sequence, so bytesWritten is set here; no later
                // convertChars call runs to update it.
                if (coff >= nOff) {
                    this.bytesWritten = boff;
                    return this.bytesWritten - bOff;
                }
            }
            catch (final UnmappableCharacterException e2) {
                // Unmappable chars are not replaced; they end the conversion with an Error.
                throw new Error(String.valueOf(new StringBuffer(unscramble("")).append(e2)));
            }
        }
        return this.getBytesWritten() - bOff;
    }
    
    public byte[] convert(final char[] cA) throws MalformedInputException {
        this.reset();
        final boolean OriginalStrict = this.strict;
        this.strict = true;
        // The buffer is sized for the worst case, so a BufferOverflowException can only come from
        // a converter exceeding its own stated maximum, which is why it becomes InternalError.
        final byte[] bA = new byte[this.getMaxBytesPerChar() * cA.length];
        try {
            int nret = this.convertChars(cA, 0, cA.length, bA, 0, bA.length);
            // flushBuffer writes any held-back output at the position convertChars reached, and
            // its byte count is added to the total.
            nret += this.flushBuffer(bA, this.getBytesWritten(), bA.length);
            final byte[] nbA = new byte[nret];
            System.arraycopy(bA, 0, nbA, 0, nret);
            return nbA;
        }
        catch (final BufferOverflowException e) {
            throw new InternalError(unscramble(""));
        }
        catch (final UnmappableCharacterException e2) {
            throw new InternalError();
        }
        finally {
            // Restores the caller's strict setting even when MalformedInputException escapes.
            this.strict = OriginalStrict;
        }
    }
    
    public abstract int flushBuffer(final byte[] p0, final int p1, final int p2) throws MalformedInputException, BufferOverflowException;
    
    /**
     * If flushing hits malformed leftover input, this writes the replacement at off, clears all
     * three progress counters and returns the replacement length instead of a flush count.
     */
    public int flushBufferWithReplacement(final byte[] bA, final int off, final int end) throws BufferOverflowException {
        if (!this.strict) {
            throw new IllegalStateException(unscramble(""));
        }
        try {
            return this.flushBuffer(bA, off, end);
        }
        catch (final MalformedInputException x) {
            final byte[] rep = this.replacement;
            final int nret = rep.length;
            int boff = off;
            if (boff + nret > end) {
                throw new BufferOverflowException();
            }
            int i = 0;
            while (i < nret) {
                bA[boff++] = rep[i++];
            }
            this.charsConsumed = 0;
            this.bytesWritten = 0;
            this.pendingChars = 0;
            return nret;
        }
    }
    
    public abstract void reset();
    
    /**
     * Tries to convert c into a three-byte scratch buffer, and any CharacterCodingException gives
     * false. BufferOverflowException is not a CharacterCodingException, so a char needing more
     * than three bytes throws instead of returning false.
     */
    public boolean canConvert(final char c) {
        try {
            final char[] cA = new char[1];
            final byte[] bA = new byte[3];
            cA[0] = c;
            this.convertChars(cA, 0, 1, bA, 0, 3);
            return true;
        }
        catch (final CharacterCodingException x) {
            return false;
        }
    }
    
    public abstract int getMaxBytesPerChar();
    
    public int getPendingChars() {
        return this.pendingChars;
    }
    
    public int getCharsConsumed() {
        return this.charsConsumed;
    }
    
    public int getBytesWritten() {
        return this.bytesWritten;
    }
    
    public void setStrict(final boolean b) {
        this.strict = b;
    }
    
    /**
     * rep is copied, so later changes to the caller's array have no effect. A null rep throws
     * NullPointerException at rep.length.
     */
    public void setReplacement(final byte[] rep) throws IllegalArgumentException {
        if (rep.length > this.getMaxBytesPerChar()) {
            throw new IllegalArgumentException();
        }
        this.replacement = new byte[rep.length];
        System.arraycopy(rep, 0, this.replacement, 0, rep.length);
    }
    
    public String toString() {
        return String.valueOf(new StringBuffer(unscramble("")).append(this.getCharsetName()));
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
                    key = 125;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 66;
                    break;
            }
            cA1[i] = (char)(cA1[i] ^ key);
            ++i;
        } while (i < length);
        return new String(cA1);
    }
    
    public CharEncoder() {
        this.charsConsumed = 0;
        this.bytesWritten = 0;
        this.pendingChars = 0;
        this.strict = true;
        this.replacement = new byte[] { 63 };
    }
}
