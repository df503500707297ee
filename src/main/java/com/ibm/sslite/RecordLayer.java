/*
 * Implements one direction of an SSL/TLS record layer over a stream: an instance built with an
 * InputStream reads, decrypts and checks records, while one built only with an OutputStream
 * buffers, MACs, encrypts and writes them. Each instance works in one byte array laid out as MAC
 * prefix (sequence number from 64), five-byte header at 72 and data from 77, so MAC input and
 * ciphertext are built in place. Incoming records pass through readRecord, which hands handshake
 * types to SslConnection and returns application data as an end offset that read and available
 * drain; it runs on the caller's thread when blocking, otherwise on a daemon thread that waits
 * until each record is consumed. initCipher or setKey must run before protected records flow, and
 * sendMessage and startTimeout decide when readRecord starts a negotiation.
 */
package com.ibm.sslite;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;

class RecordLayer implements Runnable
{
    /**
     * Start of the five-byte record header in buffer; addMac writes the sequence number just below
     * or across it so the MAC input runs without a gap into the data.
     */
    static final int HEADER_OFFSET = 72;
    /**
     * First data byte, 72 + 5; the area below is also used for SSLv2 headers (59..60 or 75..76)
     * and the 16-byte SSLv2 MAC at 61.
     */
    static final int DATA_OFFSET = 77;
    /**
     * Largest plaintext chunk per record on the write side; writeRecord seals a record once this
     * much is buffered.
     */
    static final int MAX_FRAGMENT_SIZE = 8192;
    /**
     * Set once a header is complete and cleared after its body, so a readRecord that returned 0
     * mid-record resumes with the body instead of reading a new header.
     */
    private boolean headerParsed;
    /**
     * Set when incoming bytes are not SSL records; read and available then bypass the record logic
     * and serve the stream directly.
     */
    boolean rawMode;
    private RecordInputStream appInput;
    private Thread readerThread;
    /**
     * Negative readRecord result kept until read reports it: read turns -2 into end of stream (-1)
     * and clears -3, a timeout, after throwing once.
     */
    private int errorCode;
    /**
     * Reader: end offset in readBuffer of undelivered application data, 0 when none. Writer: count
     * of plaintext bytes buffered for pendingType.
     */
    private int pendingLength;
    /**
     * Next application byte to hand out; it starts at DATA_OFFSET, so pendingLength - readOffset
     * is what remains.
     */
    private int readOffset;
    private RecordOutputStream outputStream;
    /**
     * Config for a negotiation that readRecord starts before its next header read; with none,
     * session.params is used once deadline is 0 or has passed, and timeoutSet arms this check.
     */
    private HandshakeConfig pendingSend;
    private long deadline;
    private boolean timeoutSet;
    /**
     * Record counter mixed into each MAC; initCipher resets it and every MAC or SSLv2 record
     * increments it.
     */
    private long sequenceNumber;
    /**
     * Outer hash state with the key block already absorbed (empty for non-769 SHA); addMac feeds
     * it the inner digest.
     */
    private int[] writeKeyState;
    /**
     * Inner hash state with the key and first pad absorbed; addMac feeds it sequence number,
     * header fields and data. setKey reuses it as the SSLv2 MD5 state.
     */
    private int[] readKeyState;
    private int[] roundKeys;
    private int pendingType;
    /**
     * 16 for MD5, 20 for SHA-1, 0 until initCipher runs, which leaves records without MAC or
     * cipher.
     */
    private int macLength;
    /**
     * High nibble of the suite info: 16 selects rc4Crypt, 32 rc2Crypt, 48 and 80 desCrypt, 0 no
     * cipher.
     */
    private int cipherMode;
    /**
     * RC4 state; on the SSLv2 path a non-null value also means records carry a MAC and are
     * encrypted.
     */
    private byte[] stateKey;
    private int spareInt;
    /**
     * Working array for both directions, 10317 bytes = DATA_OFFSET + bufferSize; readRecord grows
     * it for long records and setKey replaces it on the reader.
     */
    private byte[] buffer;
    /**
     * Array application data is read from or staged in; every assignment keeps it the same array
     * as buffer.
     */
    private byte[] readBuffer;
    /**
     * Outer key block in 0..63 plus room from 64 for an inner or computed MAC; on SSLv2 it holds
     * the key given to setKey.
     */
    private byte[] opad;
    private byte[] iv;
    OutputStream output;
    InputStream input;
    SslConnection session;
    /**
     * Capacity of the data area past DATA_OFFSET that readRecord compares record lengths against.
     */
    private int bufferSize;
    /**
     * Bytes already received by an unfinished readBytes; the next call continues from there, so it
     * must pass the same buffer, offset and length.
     */
    private int partialBytes;
    /**
     * When set, a socket timeout makes readBytes return 0 with progress saved instead of retrying.
     */
    boolean nonBlocking;
    /**
     * True when readRecord runs on the calling thread inside read and available; false when a
     * daemon thread runs it.
     */
    private boolean blocking;
    /**
     * Set only by startTimeout; until then type 23 is rejected and SSLv2 records go to
     * processRecord.
     */
    private boolean appDataReady;
    private boolean closed;
    /**
     * 1 for an output instance; it picks pad-and-encrypt over decrypt-and-unpad and the key
     * schedule direction.
     */
    private int isWriter;
    
    /**
     * A non-null input makes a reader and output is ignored; otherwise a writer. A non-blocking
     * reader starts its daemon thread here, so run may already be reading records when the
     * constructor returns.
     */
    RecordLayer(final SslConnection session, final OutputStream output, final InputStream input, final boolean blocking) throws IOException {
        this.bufferSize = 10240;
        this.buffer = new byte[10317];
        this.readOffset = DATA_OFFSET;
        this.readBuffer = this.buffer;
        this.opad = new byte[84];
        this.session = session;
        if (input != null) {
            this.input = input;
            this.appInput = new RecordInputStream(this);
            if (this.blocking = blocking) {
                return;
            }
            (this.readerThread = new Thread(this)).setDaemon(true);
            this.readerThread.start();
        }
        else {
            this.isWriter = 1;
            this.output = output;
            this.outputStream = new RecordOutputStream(this);
        }
    }
    
    // Computes the record MAC over the header area and the data and stores it at macOut[macOffset].
    void addMac(final int length, final byte[] macOut, final int macOffset, final int contentType) {
        this.buffer[75] = (byte)(length >>> 8);
        this.buffer[76] = (byte)length;
        // Here the sequence number sits at 64..71, type at 72, version at 73..74 and length at
        // 75..76, so 13 bytes precede the data; 100 data bytes hash 113 bytes from 64.
        if (this.session.protocolVersion == 769) {
            this.buffer[73] = 3;
            this.buffer[74] = 1;
            this.buffer[HEADER_OFFSET] = (byte)contentType;
            SsliteCrypto.writeIntBE((int)(this.sequenceNumber >>> 32), this.buffer, 64);
            SsliteCrypto.writeIntBE((int)this.sequenceNumber, this.buffer, 68);
            // HMAC in two steps: the inner state hashes prefix and data into opad at 64, then the
            // outer state hashes that digest into macOut.
            if (this.macLength == 16) {
                SsliteCrypto.md5Update(this.readKeyState, this.buffer, 64, length + 13, this.opad, 64);
                SsliteCrypto.md5Update(this.writeKeyState, this.opad, 64, 16, macOut, macOffset);
            }
            else {
                SsliteCrypto.sha1Update(this.readKeyState, this.buffer, 64, length + 13, this.opad, 64);
                SsliteCrypto.sha1Update(this.writeKeyState, this.opad, 64, 20, macOut, macOffset);
            }
        }
        else {
            // Otherwise the version bytes are left out: sequence at 66..73, type at 74, length at
            // 75..76, 11 bytes before the data.
            this.buffer[74] = (byte)contentType;
            SsliteCrypto.writeIntBE((int)(this.sequenceNumber >>> 32), this.buffer, 66);
            SsliteCrypto.writeIntBE((int)this.sequenceNumber, this.buffer, 70);
            if (this.macLength == 16) {
                SsliteCrypto.md5Update(this.readKeyState, this.buffer, 66, length + 11, this.opad, 64);
                SsliteCrypto.md5Update(this.writeKeyState, this.opad, 64, 16, macOut, macOffset);
            }
            else {
                // initCipher already absorbed four zero bytes as the sequence number's high half,
                // so hashing starts at its low half at 70; the inner digest lands in opad at
                // 60..79, after the secret and 40 pad bytes, and the outer hash takes all 80.
                SsliteCrypto.sha1Update(this.readKeyState, this.buffer, 70, length + 7, this.opad, 60);
                SsliteCrypto.sha1Update(this.writeKeyState, this.opad, 0, 80, macOut, macOffset);
            }
        }
        // Each MAC consumes one sequence number, so records must be MACed in the same order as the
        // peer.
        ++this.sequenceNumber;
    }
    
    /**
     * Runs the chosen cipher in place from DATA_OFFSET: a writer pads and encrypts, a reader
     * decrypts and unpads; the result is the new data length, and readRecord rejects a negative
     * one.
     */
    private int encryptBlock(int length) {
        if (this.cipherMode == 16) {
            SsliteCrypto.rc4Crypt(this.stateKey, this.buffer, DATA_OFFSET, length, this.buffer, DATA_OFFSET);
            return length;
        }
        if (this.isWriter != 0) {
            // pad up to the next multiple of 8 bytes
            final int paddedLength = length + 8 & 0xFFFFFFF8;
            // Example: 45 bytes give paddedLength 48 and padValue 2, so bytes 45..47 become 2; 48
            // bytes give 56 with eight bytes of 7.
            final int padValue = paddedLength - length - 1;
            do {
                this.buffer[DATA_OFFSET + length] = (byte)padValue;
            } while (++length < paddedLength);
            if (this.cipherMode == 32) {
                SsliteCrypto.rc2Crypt(true, this.roundKeys, this.iv, this.buffer, DATA_OFFSET, length, this.buffer, DATA_OFFSET);
            }
            else if (this.cipherMode == 48 || this.cipherMode == 80) {
                SsliteCrypto.desCrypt(true, this.roundKeys, this.iv, this.buffer, DATA_OFFSET, length, this.buffer, DATA_OFFSET);
            }
            return length;
        }
        else {
            // The last decrypted byte, at 76 + length, is the pad count: 48 bytes ending in 2
            // leave 45 bytes of data and MAC.
            if (this.cipherMode == 32) {
                SsliteCrypto.rc2Crypt(false, this.roundKeys, this.iv, this.buffer, DATA_OFFSET, length, this.buffer, DATA_OFFSET);
            }
            else if (this.cipherMode == 48 || this.cipherMode == 80) {
                SsliteCrypto.desCrypt(false, this.roundKeys, this.iv, this.buffer, DATA_OFFSET, length, this.buffer, DATA_OFFSET);
            }
            // strip the padding and its length byte
            return length - (this.buffer[76 + length] & 0xFF) - 1;
        }
    }
    
    /**
     * Sets up cipher and MAC state for the current suite; the MAC secret is pre-hashed with its
     * pads so addMac only processes per-record bytes.
     */
    void initCipher(final byte[] macSecret, final byte[] key, final byte[] iv) {
        int suiteIndex;
        // The suite number's low byte indexes SUITE_INFO; values from 98 are shifted down by 70,
        // so 98 uses entry 28.
        if ((suiteIndex = (this.session.session.cipherSuite & 0xFF)) >= 98) {
            suiteIndex -= 70;
        }
        final int suiteInfo = SslConnection.SUITE_INFO[suiteIndex];
        if ((this.cipherMode = (suiteInfo & 0xF0)) == 16) {
            this.stateKey = SsliteCrypto.rc4KeySchedule(key, 0, key.length);
        }
        else if (this.cipherMode == 32) {
            this.roundKeys = SsliteCrypto.rc2KeySchedule(this.isWriter != 0, key, 0, key.length, key.length * 8);
        }
        else if (this.cipherMode == 48 || this.cipherMode == 80) {
            this.roundKeys = SsliteCrypto.desKeySchedule(this.isWriter != 0, key, 0, key.length);
        }
        this.iv = iv;
        int macLength;
        // A low nibble of 1 selects a 16-byte MD5 MAC; any other value a 20-byte SHA-1 MAC.
        if ((suiteInfo & 0xF) == 0x1) {
            macLength = 16;
        }
        else {
            macLength = 20;
        }
        this.macLength = macLength;
        // Secret first, pad bytes from INNER_PAD and OUTER_PAD after it; for 769 the secret bytes
        // are XORed with 0x36 and 0x5C below, otherwise kept as they are.
        System.arraycopy(SslConnection.INNER_PAD, 0, this.buffer, macLength, 48);
        System.arraycopy(SslConnection.OUTER_PAD, 0, this.opad, macLength, 48);
        final int tls = (this.session.protocolVersion == 769) ? 1 : 0;
        int i = 0;
        do {
            final byte b = macSecret[i];
            this.buffer[i] = (byte)((tls != 0) ? (0x36 ^ b) : b);
            this.opad[i] = (byte)((tls != 0) ? (0x5C ^ b) : b);
        } while (++i < macLength);
        // Only the first 64 bytes are absorbed, so addMac hashes just what follows them.
        if (this.macLength == 16) {
            SsliteCrypto.md5Update(SsliteCrypto.md5Init(this.readKeyState = new int[21]), this.buffer, 0, 64, null, 0);
            SsliteCrypto.md5Update(SsliteCrypto.md5Init(this.writeKeyState = new int[21]), this.opad, 0, 64, null, 0);
        }
        else {
            SsliteCrypto.sha1Init(this.writeKeyState = new int[86]);
            // Otherwise bytes 60..63 are zeroed so the absorbed block ends with the sequence
            // number's high half, and the outer state stays empty because addMac hashes its
            // 80-byte input whole.
            if (tls == 0) {
                SsliteCrypto.writeIntBE(0, this.buffer, 60);
            }
            else {
                SsliteCrypto.sha1Update(this.writeKeyState, this.opad, 0, 64, null, 0);
            }
            SsliteCrypto.sha1Update(SsliteCrypto.sha1Init(this.readKeyState = new int[86]), this.buffer, 0, 64, null, 0);
        }
        this.sequenceNumber = 0L;
    }
    
    /**
     * Afterwards getOutputStream, writeRecord, flush and writeChunks throw, and any buffered
     * record stays unsent.
     */
    synchronized void detachOutput() {
        this.outputStream = null;
    }
    
    /**
     * Arms a negotiation that readRecord starts at its next header read. A null argument means
     * session.params and does nothing if one is already armed; a config also drives reads on this
     * thread until connState leaves 0 or application data is pending.
     */
    synchronized void sendMessage(final HandshakeConfig pendingSend) throws IOException {
        if ((this.timeoutSet && pendingSend == null) || this.rawMode) {
            return;
        }
        this.timeoutSet = true;
        this.deadline = 0L;
        this.pendingSend = pendingSend;
        if (pendingSend != null) {
            do {
                if (this.pendingLength != 0) {
                    return;
                }
                // A zero-length read runs one readRecord in blocking mode, or waits for the reader
                // thread otherwise.
                this.read(null, 0, 0);
            } while (this.session.connState == 0);
        }
    }
    
    synchronized RecordOutputStream getOutputStream() throws IOException {
        if (this.outputStream == null) {
            throw new IOException(xorText(""));
        }
        return this.outputStream;
    }
    
    /**
     * Allows application data and, for a nonzero time, arms a negotiation with session.params once
     * that many milliseconds have passed, checked at the next header read.
     */
    synchronized void startTimeout(final long timeoutMs) {
        this.appDataReady = true;
        if (timeoutMs != 0L) {
            this.timeoutSet = true;
            this.deadline = timeoutMs + System.currentTimeMillis();
        }
    }
    
    /**
     * Buffers data into one pending record and emits it when the type changes, the fragment fills
     * or flushMode is nonzero; flushMode 2 also flushes the stream. Example: 10000 bytes of type
     * 23 with flushMode 0 send one 8192-byte record and leave 1808 buffered.
     */
    synchronized void writeRecord(int contentType, final byte[] data, int offset, int length, final int flushMode) throws IOException {
        if (this.outputStream == null) {
            throw new IOException(xorText(""));
        }
        // SSLv2 application data skips buffering and goes out at once.
        if (contentType == 23 && this.session.protocolVersion == 512) {
            this.writeChunks(data, offset, length, flushMode);
            return;
        }
        while (true) {
            if (this.pendingLength != 0 && this.pendingType != contentType) {
                // a record of another type is buffered: seal and send it first
                int recordLength = this.pendingLength;
                this.pendingLength = 0;
                // The MAC goes right after the data and the cipher may then pad; 8192 data bytes
                // plus a MAC and at most 8 pad bytes still fit the buffer.
                if (this.macLength != 0) {
                    this.addMac(recordLength, this.buffer, DATA_OFFSET + recordLength, this.pendingType);
                    recordLength += this.macLength;
                    if (this.cipherMode != 0) {
                        recordLength = this.encryptBlock(recordLength);
                    }
                }
                // The header is written after sealing because addMac overwrites bytes 72..76 with
                // its own layout.
                this.buffer[HEADER_OFFSET] = (byte)this.pendingType;
                final int version = this.session.protocolVersion;
                this.buffer[73] = (byte)(version >>> 8);
                this.buffer[74] = (byte)version;
                this.buffer[75] = (byte)(recordLength >>> 8);
                this.buffer[76] = (byte)recordLength;
                this.output.write(this.buffer, HEADER_OFFSET, recordLength + 5);
            }
            // Reached with length 0 once all data is placed, or straight away from flush.
            if (length <= 0) {
                if (flushMode == 2) {
                    this.output.flush();
                }
                return;
            }
            // Clearing contentType makes the next pass seal this record when it is full or
            // flushed, since the stored type is never 0.
            if (contentType != 0) {
                this.pendingType = contentType;
                contentType = 0;
            }
            int chunk = length;
            // chunk is capped at the free space: with 3000 bytes buffered, at most 5192 more fit
            // and the rest stays in length.
            length = (length > MAX_FRAGMENT_SIZE - this.pendingLength) ? (length - (chunk = MAX_FRAGMENT_SIZE - this.pendingLength)) : 0;
            System.arraycopy(data, offset, this.readBuffer, DATA_OFFSET + this.pendingLength, chunk);
            // With flushMode 0 a record that is not full stays buffered for later calls.
            if ((this.pendingLength += chunk) < MAX_FRAGMENT_SIZE && flushMode == 0) {
                return;
            }
            offset += chunk;
        }
    }
    
    /**
     * Seals any buffered record and flushes the stream through writeRecord's type-0 path.
     */
    synchronized void flush() throws IOException {
        if (this.outputStream == null) {
            throw new IOException(xorText(""));
        }
        this.writeRecord(0, null, 0, 0, 2);
    }
    
    /**
     * Fills buf[offset, offset + length) and returns length, 0 when it stops early with progress
     * kept in partialBytes, or -1 at end of stream. A negative timeout only takes what available()
     * reports, a positive one bounds socket-timeout retries, and 0 retries until closed.
     */
    final int readBytes(final byte[] buf, final int offset, final int length, final int timeoutMs) throws InterruptedException, IOException {
        long readDeadline;
        if (timeoutMs > 0) {
            readDeadline = timeoutMs + System.currentTimeMillis();
        }
        else {
            readDeadline = 0L;
        }
        // Resumes after bytes gathered by an earlier call that returned 0 or threw.
        int received = this.partialBytes;
        this.partialBytes = 0;
        if (timeoutMs < 0) {
            int count;
            if ((count = this.input.available()) != 0) {
                final InputStream input = this.input;
                final int destOffset = offset + received;
                int toRead;
                // Never reads past the requested length, so the next record stays in the stream.
                if (count > length - received) {
                    toRead = length - received;
                }
                else {
                    toRead = count;
                }
                if ((count = input.read(buf, destOffset, toRead)) < 0) {
                    return -1;
                }
                if ((received += count) == length) {
                    return length;
                }
            }
            this.partialBytes = received;
            return 0;
        }
        while (!this.closed) {
            int count;
            try {
                count = this.input.read(buf, received + offset, length - received);
            }
            catch (InterruptedIOException ex) {
                // Socket timeouts are retried until the deadline; after it the exception reaches
                // readRecord, which returns -3.
                if (timeoutMs > 0 && readDeadline <= System.currentTimeMillis()) {
                    this.partialBytes = received;
                    throw ex;
                }
                if (this.nonBlocking) {
                    this.partialBytes = received;
                    return 0;
                }
                continue;
            }
            catch (SocketException ex2) {
                // A socket exception whose message starts with a fixed text is retried; any other
                // is rethrown with progress saved.
                if (!ex2.getMessage().startsWith(xorText(""))) {
                    this.partialBytes = received;
                    throw ex2;
                }
                continue;
            }
            if (count > 0) {
                if ((received += count) == length) {
                    return length;
                }
                continue;
            }
            // A zero-byte read just loops again.
            if (count < 0) {
                return -1;
            }
        }
        // Setting closed ends the loop; readRecord turns the InterruptedException into a result of
        // 0.
        this.partialBytes = received;
        throw new InterruptedException();
    }
    
    /**
     * Reader-thread loop: reads a record, wakes threads waiting in read, then holds the record
     * until read drains it, so one record is held at a time. A negative result goes to errorCode
     * and ends the thread; close also ends it.
     */
    public void run() {
        try {
            while (true) {
                // Called outside the lock so other synchronized methods are not held up while the
                // socket read waits.
                final int result = this.readRecord(0);
                synchronized (this) {
                    if (this.closed) {
                        return;
                    }
                    this.notifyAll();
                    if (result < 0) {
                        this.errorCode = result;
                        return;
                    }
                    if (this.appInput != null) {
                        // A result of 0, such as a handshake record or an incomplete read, leaves
                        // nothing to hand out and the loop reads again.
                        this.pendingLength = result;
                        while (this.pendingLength > 0) {
                            // wait releases the lock so read can copy the data; read calls
                            // notifyAll once it empties the record.
                            this.wait();
                            if (this.closed) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (InterruptedException ex) {}
    }
    
    /**
     * Reads and processes records until it has application data or nothing more to do. Returns
     * DATA_OFFSET + data length for application data, 0 when input is incomplete, -3 on timeout,
     * otherwise a nonzero startNegotiation result, a non-positive processHandshake result or
     * session.fail's value. timeoutMs -1 polls headers.
     */
    int readRecord(final int timeoutMs) {
        // A positive value from processHandshake is the only content type the next record may
        // have.
        int expectedType = 0;
        int failCode;
        failed: {
            try {
                byte contentType;
                int dataLength;
                do {
                    if (this.session.protocolVersion == 512) {
                        // SSLv2 record: two-byte header, optional RC4 encryption and MD5 MAC
                        if (!this.headerParsed) {
                            int readBytes;
                            if ((readBytes = this.readBytes(this.buffer, 0, 2, timeoutMs)) < 0) {
                                failCode = -2;
                                break failed;
                            }
                            if (readBytes == 0) {
                                return 0;
                            }
                            this.headerParsed = true;
                        }
                        // Bit 15 must be set; the low 15 bits are the record length, so bytes 0x80
                        // 0x74 give 116.
                        final int header = (this.buffer[0] & 0xFF) << 8 | (this.buffer[1] & 0xFF);
                        if ((header & 0x8000) == 0x0) {
                            failCode = 10;
                            break failed;
                        }
                        final int recordLength = header & 0x7FFF;
                        // Long SSLv2 records switch to a 33792-byte buffer, keeping its first 77
                        // bytes.
                        if (recordLength > this.bufferSize) {
                            final byte[] oldBuffer = this.buffer;
                            this.bufferSize = 33792;
                            this.readBuffer = (this.buffer = new byte[33792]);
                            System.arraycopy(oldBuffer, 0, this.buffer, 0, DATA_OFFSET);
                        }
                        int readBytes;
                        // With a key, reading starts at 61 so the 16-byte MAC fills 61..76 and
                        // data still begins at DATA_OFFSET.
                        if ((readBytes = this.readBytes(this.buffer, (this.stateKey == null) ? DATA_OFFSET : 61, recordLength, timeoutMs)) < 0) {
                            failCode = -2;
                            break failed;
                        }
                        if (readBytes == 0) {
                            return 0;
                        }
                        this.headerParsed = false;
                        if (this.stateKey != null) {
                            // After decryption the received MAC is saved to 0..15 and replaced by
                            // the first 16 key bytes from opad; MD5 over key, data and the 4-byte
                            // sequence number writes the expected MAC back to 61 for comparison.
                            SsliteCrypto.rc4Crypt(this.stateKey, this.buffer, 61, readBytes, this.buffer, 61);
                            System.arraycopy(this.buffer, 61, this.buffer, 0, 16);
                            System.arraycopy(this.opad, 0, this.buffer, 61, 16);
                            SsliteCrypto.writeIntBE((int)this.sequenceNumber, this.buffer, readBytes + 61);
                            SsliteCrypto.md5Update(this.readKeyState, this.buffer, 61, readBytes + 4, this.buffer, 61);
                            int count = 16;
                            int received = 0;
                            int computed = 61;
                            while (--count >= 0 && this.buffer[received++] == this.buffer[computed++]) {}
                            if (count >= 0) {
                                failCode = 20;
                                break failed;
                            }
                            // readBytes becomes the data length without the MAC.
                            readBytes -= 16;
                        }
                        ++this.sequenceNumber;
                        // Before startTimeout SSLv2 records go to processRecord; afterwards they
                        // are application data.
                        if (!this.appDataReady) {
                            return this.session.processRecord(this.buffer, DATA_OFFSET, readBytes);
                        }
                        return readBytes + DATA_OFFSET;
                    }
                    if (!this.headerParsed) {
                        // A pending negotiation starts only between records and never while
                        // polling.
                        if (this.timeoutSet && timeoutMs >= 0) {
                            if (this.pendingSend == null && (this.deadline == 0L || this.deadline < System.currentTimeMillis())) {
                                this.pendingSend = this.session.params;
                            }
                            if (this.pendingSend != null) {
                                this.timeoutSet = false;
                                final int result;
                                if ((result = this.session.startNegotiation(this.pendingSend)) != 0) {
                                    return result;
                                }
                                this.pendingSend = null;
                            }
                        }
                        int readBytes;
                        // Header at 72..76: type, two version bytes, two length bytes.
                        if ((readBytes = this.readBytes(this.buffer, HEADER_OFFSET, 5, timeoutMs)) < 0) {
                            failCode = -2;
                            break failed;
                        }
                        if (readBytes == 0) {
                            return 0;
                        }
                        this.headerParsed = true;
                    }
                    contentType = this.buffer[HEADER_OFFSET];
                    if (expectedType != 0 && expectedType != contentType) {
                        failCode = 10;
                        break failed;
                    }
                    // Types 20..22 are always accepted and 23 only after startTimeout; anything
                    // else is handled as an SSLv2-style header, plain data or an error.
                    if ((contentType != 23 || !this.appDataReady) && (contentType < 20 || contentType > 22)) {
                        if ((contentType & 0x80) != 0x0) {
                            // SSLv2-style header
                            final int recordLength = ((this.buffer[HEADER_OFFSET] & 0xFF) << 8 | (this.buffer[73] & 0xFF)) & 0x7FFF;
                            if (recordLength > 5) {
                                if (recordLength > this.bufferSize) {
                                    final byte[] oldBuffer = this.buffer;
                                    this.bufferSize = 33792;
                                    this.readBuffer = (this.buffer = new byte[33792]);
                                    System.arraycopy(oldBuffer, 0, this.buffer, 0, DATA_OFFSET);
                                }
                                int readBytes;
                                if ((readBytes = this.readBytes(this.buffer, DATA_OFFSET, recordLength - 3, timeoutMs)) < 0) {
                                    failCode = -2;
                                    break failed;
                                }
                                if (readBytes == 0) {
                                    return 0;
                                }
                                this.headerParsed = false;
                                return this.session.processRecord(this.buffer, 74, recordLength);
                            }
                            if (recordLength == 3 && this.buffer[2] == 0) {
                                return this.session.processRecord(this.buffer, 74, recordLength);
                            }
                        }
                        if (!this.appDataReady && this.session.params.plaintextAllowed && this.session.params.checkObject(this.session.peerContext)) {
                            // not an SSL record: the bytes read so far are passed on as plain data
                            this.pendingLength = 82;
                            // Moving the five header bytes to 77..81 and setting pendingLength to
                            // 82 lets raw-mode read return them before reading the stream
                            // directly.
                            System.arraycopy(this.buffer, HEADER_OFFSET, this.buffer, DATA_OFFSET, 5);
                            this.session.connState = 4;
                            this.rawMode = true;
                            return -1;
                        }
                        failCode = 10;
                        break failed;
                    }
                    final int recordLength = (this.buffer[75] & 0xFF) << 8 | (this.buffer[76] & 0xFF);
                    // Only records whose major version byte is 3 are accepted here.
                    if (this.buffer[73] != 3) {
                        failCode = 10;
                        break failed;
                    }
                    // Records up to 18432 bytes grow the buffer once; longer ones fail with code
                    // 22 for 769 and 10 otherwise.
                    if (recordLength > this.bufferSize) {
                        if (recordLength > 18432) {
                            failCode = (this.session.protocolVersion == 769) ? 22 : 10;
                            break failed;
                        }
                        final byte[] oldBuffer = this.buffer;
                        this.bufferSize = 18432;
                        this.buffer = new byte[DATA_OFFSET + 18432];
                        this.readBuffer = this.buffer;
                        System.arraycopy(oldBuffer, 0, this.buffer, 0, DATA_OFFSET);
                    }
                    // The body is read with timeout 0, so once a header has arrived even a polling
                    // call waits for the body unless nonBlocking is set.
                    if ((dataLength = this.readBytes(this.buffer, DATA_OFFSET, recordLength, 0)) < 0) {
                        failCode = -2;
                        break failed;
                    }
                    if (dataLength == 0) {
                        return 0;
                    }
                    this.headerParsed = false;
                    // Decrypt first, then split the MAC off the end; a negative length means the
                    // pad byte claimed more bytes than were received.
                    if (this.cipherMode != 0 && (dataLength = this.encryptBlock(dataLength)) < 0) {
                        failCode = 10;
                        break failed;
                    }
                    if (this.macLength != 0) {
                        // The expected MAC is computed into opad at 64 and compared byte by byte
                        // with the MAC after the data; any mismatch fails with code 20.
                        this.addMac(dataLength -= this.macLength, this.opad, 64, contentType);
                        int count = this.macLength;
                        int received = DATA_OFFSET + dataLength;
                        int computed = 64;
                        while (--count >= 0 && this.buffer[received++] == this.opad[computed++]) {}
                        if (count >= 0) {
                            failCode = 20;
                            break failed;
                        }
                    }
                    // Application data ends the call; its length is the return value minus
                    // DATA_OFFSET.
                    if (contentType == 23) {
                        return DATA_OFFSET + dataLength;
                    }
                } while ((expectedType = this.session.processHandshake(contentType, this.readBuffer, DATA_OFFSET, dataLength)) > 0);
                return expectedType;
            }
            catch (InterruptedException ex) {
                return 0;
            }
            catch (InterruptedIOException ex2) {
                // A socket timeout that readBytes gave up on becomes -3, which read turns into one
                // InterruptedIOException.
                return -3;
            }
            catch (Exception ex3) {
                return this.session.fail(-1, ex3);
            }
        }
        return this.session.fail(failCode, null);
    }
    
    /**
     * errorCode -1, which readRecord returns when it switches to plain data, makes this throw.
     */
    synchronized RecordInputStream getInputStream() throws IOException {
        if (this.appInput != null && this.errorCode != -1) {
            return this.appInput;
        }
        throw new IOException(xorText(""));
    }
    
    /**
     * Stops readBytes loops and the reader thread and makes read and getInputStream throw;
     * notifyAll needs this object's monitor, so callers must hold it whenever that branch runs.
     */
    void close() {
        this.closed = true;
        this.appInput = null;
        if (this.errorCode == 0 || !this.blocking) {
            this.notifyAll();
        }
    }
    
    /**
     * Copies up to length bytes of the current record and returns the count, or -1 at end of
     * stream. Raw mode first returns bytes kept from the rejected header, then reads the stream;
     * otherwise it pulls a record on this thread or waits for the reader thread, turning errorCode
     * into returns or exceptions.
     */
    synchronized int read(final byte[] buf, int offset, int length) throws IOException {
        if (this.rawMode) {
            int copied;
            if ((copied = this.pendingLength) != 0) {
                // Example: five kept bytes (77..81) and length 10: five are copied, the buffers
                // are released and up to five more come from input.
                if (length < (copied = this.pendingLength - this.readOffset)) {
                    copied = length;
                }
                System.arraycopy(this.buffer, this.readOffset, buf, offset, copied);
                if ((this.readOffset += copied) == this.pendingLength) {
                    this.pendingLength = 0;
                    this.readBuffer = null;
                    this.buffer = null;
                }
                if ((length -= copied) == 0) {
                    return copied;
                }
                offset += copied;
            }
            // End of stream after some copied bytes still returns those bytes; -1 only when
            // nothing was copied.
            final int count = this.input.read(buf, offset, length);
            if (count < 0 && copied > 0) {
                return copied;
            }
            copied += count;
            return copied;
        }
    retry:
        while (true) {
            if (this.appInput == null) {
                throw new IOException(xorText(""));
            }
            if (this.pendingLength > 0) {
                // A read never crosses a record boundary: 100 bytes left and length 500 return
                // 100.
                if (length > this.pendingLength - this.readOffset) {
                    length = this.pendingLength - this.readOffset;
                }
                System.arraycopy(this.readBuffer, this.readOffset, buf, offset, length);
                if ((this.readOffset += length) == this.pendingLength) {
                    this.pendingLength = 0;
                    this.readOffset = DATA_OFFSET;
                    // In threaded mode this lets run read the next record.
                    if (!this.blocking) {
                        this.notifyAll();
                    }
                }
                return length;
            }
            if (this.errorCode != 0) {
                // -3 is cleared so a later read can try again after this exception.
                if (this.errorCode == -3) {
                    this.errorCode = 0;
                    throw new InterruptedIOException(xorText(""));
                }
                if (this.errorCode == -2) {
                    return -1;
                }
                if (this.session.failure instanceof IOException) {
                    throw (IOException)this.session.failure;
                }
                throw new IOException(xorText(""));
            }
            // The socket's currentSoTimeout bounds both the blocking readRecord and the wait for
            // the reader thread.
            int timeout = this.session.socket.currentSoTimeout;
            try {
                if (this.blocking && !this.nonBlocking) {
                    if ((this.pendingLength = this.readRecord(timeout)) < 0) {
                        this.errorCode = this.pendingLength;
                        this.pendingLength = 0;
                        continue;
                    }
                    // A zero-length call, as sendMessage makes, returns after one readRecord
                    // instead of waiting for data.
                    if (length == 0) {
                        return 0;
                    }
                    continue;
                }
                if (timeout != 0) {
                    // Waits until data or an error arrives or time runs out; an early wakeup waits
                    // only the rest, so 3000 ms with a wakeup at 1000 waits 2000 more.
                    final long waitUntil = System.currentTimeMillis() + timeout;
                    do {
                        this.wait(timeout);
                        if (this.pendingLength > 0 || this.errorCode != 0) {
                            continue retry;
                        }
                    } while ((timeout = (int)(waitUntil - System.currentTimeMillis())) > 0);
                    // Out of time: -3 makes the next pass throw InterruptedIOException.
                    this.errorCode = -3;
                    continue;
                }
                this.wait();
            }
            catch (InterruptedException ex) {
                throw new IOException(xorText(""));
            }
        }
    }
    
    /**
     * Returns the unread byte count of the current record; in blocking mode with nothing pending
     * it first tries one record with readRecord(-1), which never waits for a header.
     */
    synchronized int available() throws IOException {
        if (this.rawMode) {
            return this.pendingLength + this.input.available();
        }
        if (this.appInput == null) {
            throw new IOException(xorText(""));
        }
        if (this.blocking && this.pendingLength == 0 && this.errorCode == 0 && (this.pendingLength = this.readRecord(-1)) < 0) {
            this.errorCode = this.pendingLength;
            this.pendingLength = 0;
        }
        if (this.errorCode != 0) {
            if (this.errorCode == -2) {
                return -1;
            }
            if (this.session.failure instanceof IOException) {
                throw (IOException)this.session.failure;
            }
            throw new IOException(xorText(""));
        }
        else if (this.pendingLength > 0) {
            return this.pendingLength - this.readOffset;
        }
        return 0;
    }
    
    /**
     * Installs an SSLv2 key used as RC4 key and, through opad, as the 16-byte prefix of each SSLv2
     * MAC, with a fresh MD5 state. A reader gets a 32844-byte buffer, enough for a 32767-byte
     * record read at 61 plus the 4-byte sequence number, and starts counting at 1; a writer keeps
     * its count.
     */
    synchronized void setKey(final byte[] opad) {
        this.opad = opad;
        this.stateKey = SsliteCrypto.rc4KeySchedule(opad, 0, opad.length);
        SsliteCrypto.md5Init(this.readKeyState = new int[21]);
        if (this.isWriter == 0) {
            this.sequenceNumber = 1L;
            this.buffer = (this.readBuffer = new byte[32844]);
        }
    }
    
    // Writes the data as SSLv2 records of at most 8192 bytes each.
    void writeChunks(final byte[] data, int offset, int length, final int flushMode) throws IOException {
        if (this.outputStream == null) {
            throw new IOException();
        }
        while (length > 0) {
            int chunk = MAX_FRAGMENT_SIZE;
            if (length < MAX_FRAGMENT_SIZE) {
                chunk = length;
            }
            length -= chunk;
            System.arraycopy(data, offset, this.buffer, DATA_OFFSET, chunk);
            offset += chunk;
            // With a key: key at 61, data at 77, sequence number after it; MD5 over chunk + 20
            // bytes writes the MAC over the key, MAC and data are RC4-encrypted and the header
            // goes at 59..60. Example: 100 bytes give header 0x8074 and 118 bytes written.
            if (this.stateKey != null) {
                System.arraycopy(this.opad, 0, this.buffer, 61, 16);
                SsliteCrypto.writeIntBE((int)this.sequenceNumber, this.buffer, chunk + DATA_OFFSET);
                SsliteCrypto.md5Update(this.readKeyState, this.buffer, 61, chunk + 20, this.buffer, 61);
                SsliteCrypto.rc4Crypt(this.stateKey, this.buffer, 61, chunk + 16, this.buffer, 61);
                final int header = chunk + 16 | 0x8000;
                this.buffer[59] = (byte)(header >>> 8);
                this.buffer[60] = (byte)header;
                this.output.write(this.buffer, 59, chunk + 18);
            }
            else {
                // Without a key the header sits at 75..76 just before the data, so chunk + 2 bytes
                // go out.
                final int header = chunk | 0x8000;
                this.buffer[75] = (byte)(header >>> 8);
                this.buffer[76] = (byte)header;
                this.output.write(this.buffer, 75, chunk + 2);
            }
            if (flushMode == 2) {
                this.output.flush();
            }
            // The count rises for every record, keyed or not, matching readRecord's SSLv2 path.
            ++this.sequenceNumber;
        }
    }
    
    // Decodes an obfuscated string by XOR with a repeating five-value key.
    private static String xorText(final String s) {
        final char[] charArray = s.toCharArray();
        final int length = charArray.length;
        int i = 0;
        do {
            int key;
            // Character i takes the key from case i % 5, so the sixth character reuses case 0's
            // 58; since XOR undoes itself, running the routine on its output returns the input.
            switch (i % 5) {
                case 0: {
                    key = 58;
                    break;
                }
                case 1: {
                    key = 93;
                    break;
                }
                case 2: {
                    key = 97;
                    break;
                }
                case 3: {
                    key = 27;
                    break;
                }
                default: {
                    key = 97;
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ key);
            ++i;
        } while (i < length);
        return new String(charArray);
    }
}
