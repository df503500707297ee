package com.ibm.sslite;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;

class RecordLayer implements Runnable
{
    static final int HEADER_OFFSET = 72;
    static final int DATA_OFFSET = 77;
    static final int MAX_FRAGMENT_SIZE = 8192;
    private boolean headerParsed;
    boolean rawMode;
    private RecordInputStream appInput;
    private Thread readerThread;
    private int errorCode;
    private int pendingLength;
    private int readOffset;
    private RecordOutputStream outputStream;
    private HandshakeConfig pendingSend;
    private long deadline;
    private boolean timeoutSet;
    private long sequenceNumber;
    private int[] writeKeyState;
    private int[] readKeyState;
    private int[] roundKeys;
    private int pendingType;
    private int macLength;
    private int cipherMode;
    private byte[] stateKey;
    private int spareInt;
    private byte[] buffer;
    private byte[] readBuffer;
    private byte[] opad;
    private byte[] iv;
    OutputStream output;
    InputStream input;
    SslConnection session;
    private int bufferSize;
    private int partialBytes;
    boolean nonBlocking;
    private boolean blocking;
    private boolean appDataReady;
    private boolean closed;
    private int isWriter;
    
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
    
    // Computes the record MAC over the header area and the data and stores it at array[n2].
    void addMac(final int n, final byte[] array, final int n2, final int n3) {
        this.buffer[75] = (byte)(n >>> 8);
        this.buffer[76] = (byte)n;
        if (this.session.protocolVersion == 769) {
            this.buffer[73] = 3;
            this.buffer[74] = 1;
            this.buffer[HEADER_OFFSET] = (byte)n3;
            SsliteCrypto.writeIntBE((int)(this.sequenceNumber >>> 32), this.buffer, 64);
            SsliteCrypto.writeIntBE((int)this.sequenceNumber, this.buffer, 68);
            if (this.macLength == 16) {
                SsliteCrypto.md5Update(this.readKeyState, this.buffer, 64, n + 13, this.opad, 64);
                SsliteCrypto.md5Update(this.writeKeyState, this.opad, 64, 16, array, n2);
            }
            else {
                SsliteCrypto.sha1Update(this.readKeyState, this.buffer, 64, n + 13, this.opad, 64);
                SsliteCrypto.sha1Update(this.writeKeyState, this.opad, 64, 20, array, n2);
            }
        }
        else {
            this.buffer[74] = (byte)n3;
            SsliteCrypto.writeIntBE((int)(this.sequenceNumber >>> 32), this.buffer, 66);
            SsliteCrypto.writeIntBE((int)this.sequenceNumber, this.buffer, 70);
            if (this.macLength == 16) {
                SsliteCrypto.md5Update(this.readKeyState, this.buffer, 66, n + 11, this.opad, 64);
                SsliteCrypto.md5Update(this.writeKeyState, this.opad, 64, 16, array, n2);
            }
            else {
                SsliteCrypto.sha1Update(this.readKeyState, this.buffer, 70, n + 7, this.opad, 60);
                SsliteCrypto.sha1Update(this.writeKeyState, this.opad, 0, 80, array, n2);
            }
        }
        ++this.sequenceNumber;
    }
    
    private int encryptBlock(int n) {
        if (this.cipherMode == 16) {
            SsliteCrypto.rc4Crypt(this.stateKey, this.buffer, DATA_OFFSET, n, this.buffer, DATA_OFFSET);
            return n;
        }
        if (this.isWriter != 0) {
            // pad up to the next multiple of 8 bytes
            final int n4 = n + 8 & 0xFFFFFFF8;
            final int n5 = n4 - n - 1;
            do {
                this.buffer[DATA_OFFSET + n] = (byte)n5;
            } while (++n < n4);
            if (this.cipherMode == 32) {
                SsliteCrypto.rc2Crypt(true, this.roundKeys, this.iv, this.buffer, DATA_OFFSET, n, this.buffer, DATA_OFFSET);
            }
            else if (this.cipherMode == 48 || this.cipherMode == 80) {
                SsliteCrypto.desCrypt(true, this.roundKeys, this.iv, this.buffer, DATA_OFFSET, n, this.buffer, DATA_OFFSET);
            }
            return n;
        }
        else {
            if (this.cipherMode == 32) {
                SsliteCrypto.rc2Crypt(false, this.roundKeys, this.iv, this.buffer, DATA_OFFSET, n, this.buffer, DATA_OFFSET);
            }
            else if (this.cipherMode == 48 || this.cipherMode == 80) {
                SsliteCrypto.desCrypt(false, this.roundKeys, this.iv, this.buffer, DATA_OFFSET, n, this.buffer, DATA_OFFSET);
            }
            // strip the padding and its length byte
            return n - (this.buffer[76 + n] & 0xFF) - 1;
        }
    }
    
    void initCipher(final byte[] array, final byte[] array2, final byte[] iv) {
        int n;
        if ((n = (this.session.session.cipherSuite & 0xFF)) >= 98) {
            n -= 70;
        }
        final int n2 = SslConnection.SUITE_INFO[n];
        if ((this.cipherMode = (n2 & 0xF0)) == 16) {
            this.stateKey = SsliteCrypto.rc4KeySchedule(array2, 0, array2.length);
        }
        else if (this.cipherMode == 32) {
            this.roundKeys = SsliteCrypto.rc2KeySchedule(this.isWriter != 0, array2, 0, array2.length, array2.length * 8);
        }
        else if (this.cipherMode == 48 || this.cipherMode == 80) {
            this.roundKeys = SsliteCrypto.desKeySchedule(this.isWriter != 0, array2, 0, array2.length);
        }
        this.iv = iv;
        int macLength;
        if ((n2 & 0xF) == 0x1) {
            macLength = 16;
        }
        else {
            macLength = 20;
        }
        this.macLength = macLength;
        System.arraycopy(SslConnection.INNER_PAD, 0, this.buffer, macLength, 48);
        System.arraycopy(SslConnection.OUTER_PAD, 0, this.opad, macLength, 48);
        final int n3 = (this.session.protocolVersion == 769) ? 1 : 0;
        int n4 = 0;
        do {
            final byte b = array[n4];
            this.buffer[n4] = (byte)((n3 != 0) ? (0x36 ^ b) : b);
            this.opad[n4] = (byte)((n3 != 0) ? (0x5C ^ b) : b);
        } while (++n4 < macLength);
        if (this.macLength == 16) {
            SsliteCrypto.md5Update(SsliteCrypto.md5Init(this.readKeyState = new int[21]), this.buffer, 0, 64, null, 0);
            SsliteCrypto.md5Update(SsliteCrypto.md5Init(this.writeKeyState = new int[21]), this.opad, 0, 64, null, 0);
        }
        else {
            SsliteCrypto.sha1Init(this.writeKeyState = new int[86]);
            if (n3 == 0) {
                SsliteCrypto.writeIntBE(0, this.buffer, 60);
            }
            else {
                SsliteCrypto.sha1Update(this.writeKeyState, this.opad, 0, 64, null, 0);
            }
            SsliteCrypto.sha1Update(SsliteCrypto.sha1Init(this.readKeyState = new int[86]), this.buffer, 0, 64, null, 0);
        }
        this.sequenceNumber = 0L;
    }
    
    synchronized void detachOutput() {
        this.outputStream = null;
    }
    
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
    
    synchronized void startTimeout(final long n) {
        this.appDataReady = true;
        if (n != 0L) {
            this.timeoutSet = true;
            this.deadline = n + System.currentTimeMillis();
        }
    }
    
    synchronized void writeRecord(int n, final byte[] array, int n2, int pendingLength, final int n3) throws IOException {
        if (this.outputStream == null) {
            throw new IOException(xorText(""));
        }
        if (n == 23 && this.session.protocolVersion == 512) {
            this.writeChunks(array, n2, pendingLength, n3);
            return;
        }
        while (true) {
            if (this.pendingLength != 0 && this.pendingType != n) {
                // a record of another type is buffered: seal and send it first
                int recordLength = this.pendingLength;
                this.pendingLength = 0;
                if (this.macLength != 0) {
                    this.addMac(recordLength, this.buffer, DATA_OFFSET + recordLength, this.pendingType);
                    recordLength += this.macLength;
                    if (this.cipherMode != 0) {
                        recordLength = this.encryptBlock(recordLength);
                    }
                }
                this.buffer[HEADER_OFFSET] = (byte)this.pendingType;
                final int version = this.session.protocolVersion;
                this.buffer[73] = (byte)(version >>> 8);
                this.buffer[74] = (byte)version;
                this.buffer[75] = (byte)(recordLength >>> 8);
                this.buffer[76] = (byte)recordLength;
                this.output.write(this.buffer, HEADER_OFFSET, recordLength + 5);
            }
            if (pendingLength <= 0) {
                if (n3 == 2) {
                    this.output.flush();
                }
                return;
            }
            if (n != 0) {
                this.pendingType = n;
                n = 0;
            }
            int n4 = pendingLength;
            pendingLength = (pendingLength > MAX_FRAGMENT_SIZE - this.pendingLength) ? (pendingLength - (n4 = MAX_FRAGMENT_SIZE - this.pendingLength)) : 0;
            System.arraycopy(array, n2, this.readBuffer, DATA_OFFSET + this.pendingLength, n4);
            if ((this.pendingLength += n4) < MAX_FRAGMENT_SIZE && n3 == 0) {
                return;
            }
            n2 += n4;
        }
    }
    
    synchronized void flush() throws IOException {
        if (this.outputStream == null) {
            throw new IOException(xorText(""));
        }
        this.writeRecord(23, null, 0, 0, 2);
    }
    
    final int readBytes(final byte[] array, final int n, final int n2, final int n3) throws InterruptedException, IOException {
        long currentTimeMillis;
        if (n3 > 0) {
            currentTimeMillis = n3 + System.currentTimeMillis();
        }
        else {
            currentTimeMillis = 0L;
        }
        int n4 = this.partialBytes;
        this.partialBytes = 0;
        if (n3 < 0) {
            int n5;
            if ((n5 = this.input.available()) != 0) {
                final InputStream input = this.input;
                final int n6 = n + n4;
                int n7;
                if (n5 > n2 - n4) {
                    n7 = n2 - n4;
                }
                else {
                    n7 = n5;
                }
                if ((n5 = input.read(array, n6, n7)) < 0) {
                    return -1;
                }
                if ((n4 += n5) == n2) {
                    return n2;
                }
            }
            this.partialBytes = n4;
            return 0;
        }
        while (!this.closed) {
            int n8;
            try {
                n8 = this.input.read(array, n4 + n, n2 - n4);
            }
            catch (InterruptedIOException ex) {
                if (n3 > 0 && currentTimeMillis <= System.currentTimeMillis()) {
                    this.partialBytes = n4;
                    throw ex;
                }
                if (this.nonBlocking) {
                    this.partialBytes = n4;
                    return 0;
                }
                continue;
            }
            catch (SocketException ex2) {
                if (!ex2.getMessage().startsWith(xorText(""))) {
                    this.partialBytes = n4;
                    throw ex2;
                }
                continue;
            }
            if (n8 > 0) {
                if ((n4 += n8) == n2) {
                    return n2;
                }
                continue;
            }
            if (n8 < 0) {
                return -1;
            }
        }
        this.partialBytes = n4;
        throw new InterruptedException();
    }
    
    public void run() {
        try {
            while (true) {
                final int pendingLength = this.readRecord(0);
                synchronized (this) {
                    if (this.closed) {
                        return;
                    }
                    this.notifyAll();
                    if (pendingLength < 0) {
                        this.errorCode = pendingLength;
                        return;
                    }
                    if (this.appInput != null) {
                        this.pendingLength = pendingLength;
                        while (this.pendingLength > 0) {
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
    
    int readRecord(final int n) {
        int n3 = 0;
        int failCode;
        failed: {
            try {
                byte n6;
                int n7;
                do {
                    if (this.session.protocolVersion == 512) {
                        // SSLv2 record: two-byte header, optional RC4 encryption and MD5 MAC
                        if (!this.headerParsed) {
                            int readBytes;
                            if ((readBytes = this.readBytes(this.buffer, 0, 2, n)) < 0) {
                                failCode = -2;
                                break failed;
                            }
                            if (readBytes == 0) {
                                return 0;
                            }
                            this.headerParsed = true;
                        }
                        final int n4 = (this.buffer[0] & 0xFF) << 8 | (this.buffer[1] & 0xFF);
                        if ((n4 & 0x8000) == 0x0) {
                            failCode = 10;
                            break failed;
                        }
                        final int n5 = n4 & 0x7FFF;
                        if (n5 > this.bufferSize) {
                            final byte[] oldBuffer = this.buffer;
                            this.bufferSize = 33792;
                            this.readBuffer = (this.buffer = new byte[33792]);
                            System.arraycopy(oldBuffer, 0, this.buffer, 0, DATA_OFFSET);
                        }
                        int readBytes;
                        if ((readBytes = this.readBytes(this.buffer, (this.stateKey == null) ? DATA_OFFSET : 61, n5, n)) < 0) {
                            failCode = -2;
                            break failed;
                        }
                        if (readBytes == 0) {
                            return 0;
                        }
                        this.headerParsed = false;
                        if (this.stateKey != null) {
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
                            readBytes -= 16;
                        }
                        ++this.sequenceNumber;
                        if (!this.appDataReady) {
                            return this.session.processRecord(this.buffer, DATA_OFFSET, readBytes);
                        }
                        return readBytes + DATA_OFFSET;
                    }
                    if (!this.headerParsed) {
                        if (this.timeoutSet && n >= 0) {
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
                        if ((readBytes = this.readBytes(this.buffer, HEADER_OFFSET, 5, n)) < 0) {
                            failCode = -2;
                            break failed;
                        }
                        if (readBytes == 0) {
                            return 0;
                        }
                        this.headerParsed = true;
                    }
                    n6 = this.buffer[HEADER_OFFSET];
                    if (n3 != 0 && n3 != n6) {
                        failCode = 10;
                        break failed;
                    }
                    if ((n6 != 23 || !this.appDataReady) && (n6 < 20 || n6 > 22)) {
                        if ((n6 & 0x80) != 0x0) {
                            // SSLv2-style header
                            final int n5 = ((this.buffer[HEADER_OFFSET] & 0xFF) << 8 | (this.buffer[73] & 0xFF)) & 0x7FFF;
                            if (n5 > 5) {
                                if (n5 > this.bufferSize) {
                                    final byte[] oldBuffer = this.buffer;
                                    this.bufferSize = 33792;
                                    this.readBuffer = (this.buffer = new byte[33792]);
                                    System.arraycopy(oldBuffer, 0, this.buffer, 0, DATA_OFFSET);
                                }
                                int readBytes;
                                if ((readBytes = this.readBytes(this.buffer, DATA_OFFSET, n5 - 3, n)) < 0) {
                                    failCode = -2;
                                    break failed;
                                }
                                if (readBytes == 0) {
                                    return 0;
                                }
                                this.headerParsed = false;
                                return this.session.processRecord(this.buffer, 74, n5);
                            }
                            if (n5 == 3 && this.buffer[2] == 0) {
                                return this.session.processRecord(this.buffer, 74, n5);
                            }
                        }
                        if (!this.appDataReady && this.session.params.plaintextAllowed && this.session.params.checkObject(this.session.peerContext)) {
                            // not an SSL record: the bytes read so far are passed on as plain data
                            this.pendingLength = 82;
                            System.arraycopy(this.buffer, HEADER_OFFSET, this.buffer, DATA_OFFSET, 5);
                            this.session.connState = 4;
                            this.rawMode = true;
                            return -1;
                        }
                        failCode = 10;
                        break failed;
                    }
                    final int n5 = (this.buffer[75] & 0xFF) << 8 | (this.buffer[76] & 0xFF);
                    if (this.buffer[73] != 3) {
                        failCode = 10;
                        break failed;
                    }
                    if (n5 > this.bufferSize) {
                        if (n5 > 18432) {
                            failCode = (this.session.protocolVersion == 769) ? 22 : 10;
                            break failed;
                        }
                        final byte[] oldBuffer = this.buffer;
                        this.bufferSize = 18432;
                        this.buffer = new byte[DATA_OFFSET + 18432];
                        this.readBuffer = this.buffer;
                        System.arraycopy(oldBuffer, 0, this.buffer, 0, DATA_OFFSET);
                    }
                    if ((n7 = this.readBytes(this.buffer, DATA_OFFSET, n5, 0)) < 0) {
                        failCode = -2;
                        break failed;
                    }
                    if (n7 == 0) {
                        return 0;
                    }
                    this.headerParsed = false;
                    if (this.cipherMode != 0 && (n7 = this.encryptBlock(n7)) < 0) {
                        failCode = 10;
                        break failed;
                    }
                    if (this.macLength != 0) {
                        this.addMac(n7 -= this.macLength, this.opad, 64, n6);
                        int count = this.macLength;
                        int received = DATA_OFFSET + n7;
                        int computed = 64;
                        while (--count >= 0 && this.buffer[received++] == this.opad[computed++]) {}
                        if (count >= 0) {
                            failCode = 20;
                            break failed;
                        }
                    }
                    if (n6 == 23) {
                        return DATA_OFFSET + n7;
                    }
                } while ((n3 = this.session.processHandshake(n6, this.readBuffer, DATA_OFFSET, n7)) > 0);
                return n3;
            }
            catch (InterruptedException ex) {
                return 0;
            }
            catch (InterruptedIOException ex2) {
                return -3;
            }
            catch (Exception ex3) {
                return this.session.fail(-1, ex3);
            }
        }
        return this.session.fail(failCode, null);
    }
    
    synchronized RecordInputStream getInputStream() throws IOException {
        if (this.appInput != null && this.errorCode != -1) {
            return this.appInput;
        }
        throw new IOException(xorText(""));
    }
    
    void close() {
        this.closed = true;
        this.appInput = null;
        if (this.errorCode == 0 || !this.blocking) {
            this.notifyAll();
        }
    }
    
    synchronized int read(final byte[] array, int n, int i) throws IOException {
        if (this.rawMode) {
            int pendingLength;
            if ((pendingLength = this.pendingLength) != 0) {
                if (i < (pendingLength = this.pendingLength - this.readOffset)) {
                    pendingLength = i;
                }
                System.arraycopy(this.buffer, this.readOffset, array, n, pendingLength);
                if ((this.readOffset += pendingLength) == this.pendingLength) {
                    this.pendingLength = 0;
                    this.readBuffer = null;
                    this.buffer = null;
                }
                if ((i -= pendingLength) == 0) {
                    return pendingLength;
                }
                n += pendingLength;
            }
            final int count = this.input.read(array, n, i);
            if (count < 0 && pendingLength > 0) {
                return pendingLength;
            }
            pendingLength += count;
            return pendingLength;
        }
    retry:
        while (true) {
            if (this.appInput == null) {
                throw new IOException(xorText(""));
            }
            if (this.pendingLength > 0) {
                if (i > this.pendingLength - this.readOffset) {
                    i = this.pendingLength - this.readOffset;
                }
                System.arraycopy(this.readBuffer, this.readOffset, array, n, i);
                if ((this.readOffset += i) == this.pendingLength) {
                    this.pendingLength = 0;
                    this.readOffset = DATA_OFFSET;
                    if (!this.blocking) {
                        this.notifyAll();
                    }
                }
                return i;
            }
            if (this.errorCode != 0) {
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
            int timeout = this.session.socket.currentSoTimeout;
            try {
                if (this.blocking && !this.nonBlocking) {
                    if ((this.pendingLength = this.readRecord(timeout)) < 0) {
                        this.errorCode = this.pendingLength;
                        this.pendingLength = 0;
                        continue;
                    }
                    if (i == 0) {
                        return 0;
                    }
                    continue;
                }
                if (timeout != 0) {
                    final long waitUntil = System.currentTimeMillis() + timeout;
                    do {
                        this.wait(timeout);
                        if (this.pendingLength > 0 || this.errorCode != 0) {
                            continue retry;
                        }
                    } while ((timeout = (int)(waitUntil - System.currentTimeMillis())) > 0);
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
    void writeChunks(final byte[] buffer, int i, int n, final int n2) throws IOException {
        if (this.outputStream == null) {
            throw new IOException();
        }
        while (n > 0) {
            int n3 = MAX_FRAGMENT_SIZE;
            if (n < MAX_FRAGMENT_SIZE) {
                n3 = n;
            }
            n -= n3;
            System.arraycopy(buffer, i, this.buffer, DATA_OFFSET, n3);
            i += n3;
            if (this.stateKey != null) {
                System.arraycopy(this.opad, 0, this.buffer, 61, 16);
                SsliteCrypto.writeIntBE((int)this.sequenceNumber, this.buffer, n3 + DATA_OFFSET);
                SsliteCrypto.md5Update(this.readKeyState, this.buffer, 61, n3 + 20, this.buffer, 61);
                SsliteCrypto.rc4Crypt(this.stateKey, this.buffer, 61, n3 + 16, this.buffer, 61);
                final int header = n3 + 16 | 0x8000;
                this.buffer[59] = (byte)(header >>> 8);
                this.buffer[60] = (byte)header;
                this.output.write(this.buffer, 59, n3 + 18);
            }
            else {
                final int header = n3 | 0x8000;
                this.buffer[75] = (byte)(header >>> 8);
                this.buffer[76] = (byte)header;
                this.output.write(this.buffer, 75, n3 + 2);
            }
            if (n2 == 2) {
                this.output.flush();
            }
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
