package com.ibm.sslite;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Performs the client side of the SSL handshake protocol.
 */
class ClientHandshake extends SslConnection
{
    /**
     * Handshake state bits kept in pendingFlags.
     */
    static final int FLAG_32 = 32;
    static final int FLAG_64 = 64;
    static final int FLAG_128 = 128;

    /**
     * The flags for the new session that is created by this socket.
     */
    private int sessionFlags;

    /**
     * Set when the server has requested a client certificate.
     */
    private boolean certificateRequested;
	
    /**
     * Synchronously reset the state of this connection to the point where
     * it is ready to begin negotiation.
     * If a new config is specified, the next negotiation will use that config.
     * 
     * @param newConfig the new config to use for connection negotiation.
     * @return 0 on success or an error code on failure.
     */
    synchronized int startNegotiation(HandshakeConfig newConfig) {

        // A new config is applied only once the previous handshake has finished (pendingFlags
        // exactly FLAG_64). Otherwise the call is a no-op that still returns 0.
        if ((newConfig != null) && (pendingFlags != FLAG_64)) {
            return 0;
        }

        connState = 0;
        // State 2 accepts only a server hello, in either SSL2 or SSL3/TLS form.
        pendingFlags = 2;

        if (newConfig != null) {
            params = newConfig;
            SslSession.isResumable(session, this, true);
        }

        session = SslSession.findServerSession(params, peerAddress, 
                                               sessionFlags, params.timeouts[1]);
        return sendClientHello();
    }

    /**
     * Version negotiation is not done by the client, so this
     * always returns the failure code 40.
     *
     * @param clientVersion the version requested by the client.
     * @param localVersion the version supported locally.
     * 
     * @return 40.
     */
    int negotiateVersion(int clientVersion, int localVersion) {

        return 40;
    }

    /**
     * Process an incoming handshake message.
     *
     * @param buffer the buffer containing the message data.
     * @param tag the type of this handshake message.
     * @param start the starting position for this message in the buffer.
     * @param length the length of this message in the buffer.
     * @param plainFlag 0 if this is an SSL2 message, otherwise an
     *                  SSL3/TLS handshake message.
     * 
     * @return 0 if the message was processed successfully, otherwise
     *         -1 or an alert code.
     */
    int writeRecord(byte[] buffer, byte tag,
                    int start, int length, int plainFlag) {

        if (plainFlag == 0) {

            try {
                switch(tag) {

                    case 4: // SERVER-HELLO
                        if ((pendingFlags & 2) != 0) {

                            return processServerHelloV2(buffer, start, length);
                        }
                        break;

                    case 5: // SERVER-VERIFY
                        if ((pendingFlags & 4) != 0) {

                            return processServerVerify(buffer, start, length);
                        }
                        break;

                    case 6: // SERVER-FINISHED
                        if ((pendingFlags & 0x10) != 0) {

                            return processServerFinished(buffer, start, length);
                        }
                        break;

                    case 7: // REQUEST-CERTIFICATE
                        if ((pendingFlags & FLAG_32) != 0) {

                            return processUnexpected(buffer, start, length);
                        }
                        break;

                    default:
                        break;
                }
            } catch (Throwable t) {}
            // Any SSL2 message not accepted in the current state fails with -1.
            return -1;
        }

        switch(tag) {

            case 0: // hello_request
                // A hello request is acted on only after a completed handshake; otherwise it is
                // ignored. Either way 0 is returned.
                if ((pendingFlags & FLAG_64) != 0) {

                    try {inputLayer.sendMessage((HandshakeConfig) null);} catch (Exception e) {}
                }
                return 0;

            case 2: // server_hello
                if ((pendingFlags & 2) != 0) {

                    return processServerHello(buffer, start, length);
                }
                break;

            case 11: // certificate
                // Accepted when bit 4 or bit 1 is set; server hello sets 4 for suites that send a
                // certificate.
                if ((pendingFlags & 5) != 0) {

                    return processServerCertificate(buffer, start, length);
                }
                break;

            case 12: // server_key_exchange
                // Accepted after a hello without certificate (8), or after a certificate whose
                // state kept bit 8.
                if ((pendingFlags & 9) != 0) {

                    return processServerKeyExchange(buffer, start, length);
                }
                break;

            case 13: // certificate_request
                // FLAG_32 is set only by certificate processing, so a request needs an
                // authenticated server.
                if ((pendingFlags & FLAG_32) != 0) {

                    return processCertificateRequest(buffer, start, length);
                }
                break;

            case 14: // server_hello_done
                if ((pendingFlags & FLAG_128) != 0) {

                    return processServerHelloDone(buffer, start, length);
                }
                break;

            case 20: // finished
                if ((pendingFlags & 0x10) != 0) {

                    int errCheck = processFinished(buffer, start, length);
                    if (errCheck == 0) {

                        // FLAG_64 marks a finished handshake, which startNegotiation and hello
                        // request check.
                        reset();
                        pendingFlags = FLAG_64;
                        SslSession.addToCache(session, this);
                        return 0;
                    }

                    return errCheck;
                }
                break;

            default:
                break;
        }
        // 10 is the unexpected_message alert, for a message not valid in this state.
        return 10;
    }

    /**
     * Process the key exchange of an incoming server handshake.
     * This reads the key values and verifies their signature against
     * the server certificate, if there is one.
     *
     * @return 0 if the message was processed successfully, or an
     *         error code on failure.
     */
    private int processServerKeyExchange(byte[] buffer, int start, int length) {

        int remaining = length - 4;
        int pos = start + 4;
        int values = 0;
        keyParams = new BigInteger[3];
        
        // Suite low bytes of 98 and above are shifted down by 70 to index SUITE_INFO. For example
        // 0x64 (100) maps to entry 30.
        int cipher = session.cipherSuite & 0xff;
        if (cipher >= 98) cipher -=  70;

        // 256 in bits 8-11 means the values are used as an RSA key in sendClientKeyExchange, so
        // two are read. Other suites read three, used as prime, generator and server public value.
        int maxKeys = (SUITE_INFO[cipher] & 0xf00) == 256 ? 2 : 3;

        while ((remaining >= 3) && (values < maxKeys)) {

            int keylen = ((buffer[pos] & 0xff) << 8) | (buffer[pos + 1] & 0xff);

            if (keylen == 0 || keylen + 2 > remaining) {
                break;
            }

            byte[] temp = new byte[keylen];
            System.arraycopy(buffer, pos + 2, temp, 0, temp.length);

            keyParams[values++] = new BigInteger(1, temp);
            pos += (keylen + 2);
            remaining -= (keylen + 2);
        }

        if (values != maxKeys) {
            return 47;
        }

        // Counts only the bytes of the key values, which the signature covers. For example two
        // values of 128 and 3 bytes give 2+128+2+3 = 135.
        int paramsLength = length - 4 - remaining;
        int extra;
        Certificate2 cert = session.peerCertificate;

        // Extra is the expected signature length. 0 means nothing may follow an unsigned key
        // exchange. -3 can equal neither remaining nor remaining - 2, so a tail of 2 bytes or less
        // fails with 47.
        if (cert == null) {
            extra = 0;
        } else if (remaining <= 2) {
            extra = -3;
        } else if (cert.keyType == 1) {
            extra = cert.sigSize;
        } else {
            // For keyType other than 1, a leading 0x30 byte means the signature fills the rest
            // without a length prefix; otherwise a 2-byte prefix is expected.
            extra = (buffer[pos] == 0x30) ? remaining : (remaining - 2);
        }

        // A 2-byte length prefix is present. Remaining becomes that prefix value, so the check
        // below passes only when the prefix equals the bytes after it. For example, 130 bytes left
        // with a 128-byte signature gives extra 128 = 130 - 2, and the prefix must then read 128.
        if (extra == remaining - 2) {

            remaining = ((buffer[pos] & 0xff) << 8) | (buffer[pos + 1] & 0xff);
            pos += 2;
        }

        if (extra == remaining) {

            cipher = session.cipherSuite & 0xff;
            if (cipher >= 98) cipher -=  70;

            // Suites with bit 0x1000 accept a first key value of at most 512 bits.
            if ((SUITE_INFO[cipher] & 0x1000) == 0 || keyParams[0].bitLength() <= 512) {

                if (cert != null) {

                    try {
                        byte[] temp = computeVerifyData(buffer, start + 4, paramsLength, null, 0, 
                                                        cert.keyType == 1);
                        // a verified signature clears the certificate still to be checked
                        if (cert.verifySignature
                                 (temp, 0, temp.length, 
                                  (cert.keyType == 0) ? 0 : 0x1000000,
                                  buffer, pos, remaining))  {

                            cert = null;
                        }
                    } catch (Exception e) {
                        failure = e;
                    }
                }

                if (cert == null) {

                    appendBuffer(buffer, start, length);
                    // FLAG_32 is kept, so a certificate request may still arrive before hello
                    // done.
                    pendingFlags = (pendingFlags & FLAG_32) | FLAG_128;
                    return 0;
                }
            }
            // An oversized key value or unverified signature ends here.
            return 40;
        }
        return 47;
    }

    /**
     * Process a HELLO_DONE message.
     * This sends data to complete this client flight.
     *
     * @return 0 if the message was processed successfully, or an
     *         error code on failure.
     */
    private int processServerHelloDone(byte[] buffer, int start, int length) {

        appendBuffer(buffer, start, length);

        int errCheck;
        if (certificateRequested) {

            if (session.localCertificate == null) {
                // without a certificate, TLS sends an empty list and SSL3 a warning
                if (protocolVersion == 769)
                     errCheck = sendHandshake(11, this.buffer, appendBuffer(null, 0, 7), 3, false);
                else errCheck = sendAlert(1, 41);

                if (errCheck != 0) {
                    return -1;
                }
            } else {

                if ((errCheck = sendCertificates()) != 0) {
                    return errCheck;
                }
            }
        }

        // The client certificate, key exchange and certificate verify go out in this order, and
        // the key block is derived only afterwards.
        if ((errCheck = sendClientKeyExchange()) != 0) {
            return errCheck;
        }

        if (session.localCertificate != null &&
            (errCheck = sendCertificateVerify()) != 0) {

            return errCheck;
        }

        deriveKeyBlock();

        // State 1 leads into change cipher spec and the client finished.
        pendingFlags = 1;
        return sendChangeCipherSpec(true);
    }

    /**
     * Process a CERTIFICATE message from the server. This verifies that
     * the server certificate fits the cipher suite and selects the
     * messages that may follow.
     *
     * @return 0 if the message was processed successfully, or an
     *         error code on failure.
     */
    private int processServerCertificate(byte[] buffer, int start, int length) {

        int errCheck;
        if ((errCheck = processCertificate(buffer, start, length)) != 0) {
            return errCheck;
        }

        Certificate2 cert = session.peerCertificate;
        int pos = 0;

        int cipher = session.cipherSuite & 0xff;
        if (cipher >= 98) cipher -=  70;

        int entry = SUITE_INFO[cipher];
        // The high 16 bits hold up to two certificate type bytes, tried from the low byte up. For
        // example 0x0201 tries type 1 first, then type 2.
        int certTypes = entry >>> 16;

        do {

            if (((certTypes & 0x7f) == 1) && (cert.keyType == 1)) {

                pos = 1;

                // For a type 1 certificate, the key exchange may be skipped only for a 256 suite,
                // and then either without the 0x1000 bit or with sigSize of at most 64 bytes. A
                // 128-byte sigSize with bit 0x1000 keeps pos at 1, so a key exchange is required.
                if(((entry & 0xf00) == 0x100) && 
                   ((entry & 0x1000) == 0 || cert.sigSize <= 64)) {

                    pos = 2;
                }
                break;
            }

            if (((certTypes & 0x7f) == 2) && (cert.keyType == 0)) {

                pos = 1;
                break;
            }
        } while ((certTypes = certTypes >>> 8) != 0);

        if (pos == 0) {
            return 47;
        }

        // 40 is FLAG_32 | 8, so a certificate request or key exchange may follow. 168 adds
        // FLAG_128, so server hello done may also come directly.
        pendingFlags = (pos == 1) ? 40 : 168;
        appendBuffer(buffer, start, length);
        return 0;
    }

    /**
     * Process a CERTIFICATE_REQUEST from the server.
     * This looks up a local key for the requested types and authorities,
     * and the certificate is sent when the server hello is complete.
     *
     * @return 0 if the message was processed successfully, or an
     *         error code on failure.
     */
    private int processCertificateRequest(byte[] buffer, int start, int length) {

        if (session.peerCertificate == null) {
            return 40;
        }

        int cipher = session.cipherSuite & 0xff;
        if (cipher >= 98) cipher -=  70;
        cipher = SUITE_INFO[cipher];

        int keyTypes = buffer[start + 4] & 0xff;
        int nameLen;

        // The names length is what remains after the 4-byte header, the count byte, the type bytes
        // and the 2-byte names length. For example length 50 with 2 types gives nameLen 41, with
        // names starting at start + 9.
        if (keyTypes > 0 && (nameLen = length - keyTypes - 7) >= 0) {

            int namePos = start + keyTypes + 5;

            // The declared names length must match the rest of the message exactly.
            if ((((buffer[namePos] & 0xff) << 8) | (buffer[namePos + 1] & 0xff)) == nameLen) {

                int i = 0;
                while (true) {

                    byte keyType = buffer[start + i + 5];

                    // A 256 suite accepts type 1 or 2. A 0x300 suite needs the type to match the
                    // server certificate key. Any other type fails at once, even if a later listed
                    // type would fit.
                    if (!(((cipher & 0xf00) == 256 && (keyType == 1 || keyType == 2)) 
                              || (((cipher & 0xf00) == 0x300) && 
                                      ((session.peerCertificate.keyType == 1 && keyType == 1) 
                                       || (session.peerCertificate.keyType == 0 && keyType == 2))))) { 

                        return 47;
                    }

                    try {
                        session.localCertificate = params.findCertificate
                            (peerContext, buffer, namePos + 2, 
                             nameLen, 
                             (keyType == 1) ? 1 : 0, 
                             (cipher & 0x1000) != 0);
                    } catch (Exception e) {
                        failure = e;
                        return 40;
                    }

                    // try the next requested type until a key is found
                    if (session.localCertificate == null && ++i < keyTypes) {
                        continue;
                    }

                    // This is set even when no local key was found, so server hello done answers
                    // with an empty list or an alert.
                    certificateRequested = true;
                    pendingFlags = FLAG_128;
                    appendBuffer(buffer, start, length);
                    return 0;
                }
            }
        }

        return 47;
    }

    /**
     * Process a SERVER_HELLO message.
     * This checks the protocol version, resumes the cached session if
     * the server agreed to it, or else sets up a new session.
     *
     * @return 0 if the message was processed successfully, or an
     *         error code on failure.
     */
    private int processServerHello(byte[] buffer, int start, int length) {

        int pos = 0;
        byte sidLen = 0;
        byte comp = 0;
        short suite = -1;
        int version = 0;

        if (length >= 39) {

            version = ((buffer[start + 4] & 0xff) << 8) | (buffer[start + 5] & 0xff);

            // On the first hello the offered version is kept in pendingFlight and the server may
            // not go above it. During renegotiation the server must repeat the current version.
            if (pendingFlight == 0) {

                pendingFlight = protocolVersion;

                if (version > protocolVersion || protocolVersion < 768) {
                    return 47;
                }
                else if (!params.ssl3Enabled && version == 768) {
                    return 40;
                }
                protocolVersion = version;
            }
            else if (pendingFlight != version) {
                return 40;
            }

            // The first 4 random bytes are read as unsigned seconds and passed on in milliseconds.
            params.onTimeout(peerContext, (SsliteCrypto.readUnsignedBE(buffer, start + 6, 4) & 0xffffffffL) * 1000L);
            setRandom(buffer, start + 6, 32);

            pos = start + 39;
            sidLen = buffer[pos - 1];

            // The 42 fixed bytes are header, version, random, id length, suite and compression, so
            // no trailing bytes are accepted. A 32-byte id needs length 74. The signed sidLen byte
            // also rejects lengths above 127.
            if ((sidLen >= 0 && sidLen <= 32) && ((length - 42) == sidLen)) {

                int suitePos = pos + sidLen;

                suite = (short) (((buffer[suitePos] & 0xff) << 8) | (buffer[suitePos + 1] & 0xff));
                comp = buffer[suitePos + 2];
            }
        }

        // -1 marks a message that did not parse. A suite value of 0xFFFF also reads as -1 and is
        // rejected.
        if (suite == -1) {
            return 47;
        }
        appendBuffer(buffer, start, length);

        int cipher = (suite & 0xff);
        if (cipher >= 98) cipher -=  70;
        cipher = SUITE_INFO[cipher];

        try {

            if (session.sessionId != null) {

                if (session.sessionId.length == sidLen) {

                    int i = pos;
                    int j = 0;
                    int left = sidLen;
                    // Left drops below 0 only when every id byte matched.
                    while (--left >= 0 && buffer[i++] == session.sessionId[j++]) {}

                    if (left < 0) {

                         // the server resumes the cached session
                         if (suite == session.cipherSuite && comp == 0 && ((cipher & 0xffff0000) != 0 || params.checkObject(peerContext))) {

                             deriveKeyBlock();
                             pendingFlags = 1;
                             return 0;
                         }
                         return 40;
                    }
                }

                // The server declined resumption, so a fresh session replaces the cached one.
                SslSession.isResumable(session, this, false);
                session = new SslSession(params.id, peerAddress, sessionFlags, params.timeouts[1]);
            }

            session.sessionId = new byte[sidLen];
            System.arraycopy(buffer, pos, session.sessionId, 0, sidLen);

            session.version = protocolVersion;

            short[] list = this.params.suites;
            int i = 0;
            // The server may pick only a suite this client offered.
            for (; i < list.length && list[i] != suite; i++) {}

            if (i != list.length) {

                session.cipherSuite = suite;

                if (comp == 0) {

                    if (!params.checkSession(peerContext, session)) {
                        return 40;
                    }

                    // Suites with certificate types expect a server certificate (4). Others must
                    // be allowed by checkObject and go straight to key exchange (8).
                    if ((cipher & 0xffff0000) != 0 || params.checkObject(peerContext)) {
                        pendingFlags = ((cipher & 0xffff0000) != 0) ? 4 : 8;
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
            failure = e;
        }
        // An unoffered suite, nonzero compression, a rejected session or an exception all end here
        // with 40.
        return 40;
    }

    /**
     * Send the client hello, in SSL2 form if SSL2 is enabled and the
     * session allows it, otherwise as an SSL3/TLS handshake message.
     *
     * @return 0 if the message was sent successfully, or an
     *         error code on failure.
     */
    private int sendClientHello() {

        short[] cs = this.params.suites;
        int sessidLen = (session.sessionId == null) ? 0 : session.sessionId.length;

        // On a first handshake a resumable session keeps its version. Otherwise the highest
        // enabled version is offered: 769 TLS 1.0, then 768 SSL3, then 0x200 SSL2.
        if (protocolVersion == 0) {
            int version;

            if (sessidLen != 0) {
                version = session.version;
            } else {
                HandshakeConfig pm = params;

                version = pm.tls1Enabled ? 769 : (pm.ssl3Enabled ? 768 : (pm.ssl2Enabled ? 0x200 : 0));
            }

            protocolVersion = version;
            if (version == 0) return -1;

        } else {
            // On renegotiation the server hello must repeat this version.
            pendingFlight = protocolVersion;
        }

        if (params.ssl2Enabled && session.version <= 0x200) {
            int sslLength;
            int efflen = 3 * cs.length;
            // Layout: type, version, specs length, id length, challenge length, 3-byte specs,
            // session id, 16-byte challenge. The 6 spare bytes cover the two extra SSL2 specs. For
            // example two suites 3 and 4 with no id give 9+6+6+16 = 37 = 31 + 6.
            appendBuffer(null, 0, 31 + efflen + sessidLen);
            sslLength = efflen;

            buffer[0] = (byte) 0x01;
            buffer[1] = (byte) (protocolVersion >>> 8);
            buffer[2] = (byte) protocolVersion;
            int pos = 9;

            for (int i = 0; i < cs.length; i++) {

                int j = 0;
                short val = cs[i];

                // Suites 4 and 3 are also offered as SSL2 specs 0x010080 and 0x020080, each adding
                // 3 bytes to the specs length.
                if (val == 0x0004) {
                    j = 0x010080;
                } else if (val == 0x0003) {
                    j = 0x020080;
                }

                if (j != 0) {
                    for (int k = 3; --k >= 0; ) {
                        buffer[pos ++] = (byte) (j >>> (k * 8));
                    }
                    sslLength += 3;
                }

                buffer[pos + 1] = (byte) (val >>> 8);
                buffer[pos + 2] = (byte) val;
                pos += 3;
            }

            buffer[3] = (byte) (sslLength >>> 8);
            buffer[4] = (byte) (sslLength);

            buffer[5] = (byte) (sessidLen >>> 8);
            buffer[6] = (byte) (sessidLen);

            if (sessidLen != 0) {
                System.arraycopy(session.sessionId, 0, buffer, pos, sessidLen);
                pos = pos + sessidLen;
            }

            randoms[0] = new byte[32];
            // Only the last 16 bytes are filled. They are the challenge that processServerVerify
            // and the SSL2 key derivation read back from offset 16.
            SsliteCrypto.nextPoolBytes(randoms[0], 16, 16);

            buffer[7] = (byte) 0x00;
            buffer[8] = (byte) 0x10;

            System.arraycopy(randoms[0], 16, buffer, pos, 16);

            bufferEnd = pos + 16;

            return writeData(buffer, 0, bufferEnd, true);
        }

        generateRandom();

        // 43 covers header, version, random, id length, suites length and the compression bytes.
        // For example 2 suites and no id give 47 bytes.
        appendBuffer(null, 0, 43 + sessidLen + 2 * cs.length);

        buffer[4] = (byte) (protocolVersion >>> 8);
        buffer[5] = (byte) protocolVersion;

        System.arraycopy(randoms[0], 0, buffer, 6, 32);

        buffer[38] = (byte) sessidLen;

        if (buffer[38] != 0)
            System.arraycopy(session.sessionId, 0, buffer, 39, sessidLen);

        int temp = 2 * cs.length;
        int pos = 39 + sessidLen;
        buffer[pos] = (byte) (temp >>> 8);
        buffer[pos + 1] = (byte) temp;
        int i = 0;
        // The loop writes cs[0] unconditionally, so the suite list must not be empty.
        do {
            temp = cs[i];
            pos += 2;
            buffer[pos] = (byte) (temp >>> 8);
            buffer[pos + 1] = (byte) temp;

        } while (++i < cs.length);

        // one compression method
        buffer[pos + 2] = 1;

        // The handshake header's 4 bytes are excluded from the body length.
        return sendHandshake(1, buffer, 0, bufferEnd - 4, true);
    }

    /**
     * Send the certificate verify message, signed with the
     * local certificate.
     *
     * @return 0 if the message was sent successfully, or an
     *         error code on failure.
     */
    private int sendCertificateVerify() {

        byte[] signature = null;
        byte[] temp = computeRecordMac(null, null, 0, session.localCertificate.keyType == 1);

        try {
            signature = session.localCertificate.generateSignature(temp, 0, temp.length, 0);
            int len = signature.length;
            byte[] out = buffer;
            // Four header bytes are skipped to reach the signature length prefix.
            int start = appendBuffer(null, 0, 6 + signature.length) + 4;

            out[start] = (byte) (len >>> 8);
            out[start + 1] = (byte) len;
            System.arraycopy(signature, 0, buffer, start - 4 + 6, signature.length);

            return sendHandshake(15, buffer, start - 4, 2 + signature.length, false);

        } catch (Exception e) {
            failure = e;
            return 40;
        }
    }

    /**
     * Send the client key exchange message, either an RSA encrypted
     * pre-master secret or the client's Diffie-Hellman public value,
     * and compute the master secret.
     *
     * @return 0 if the message was sent successfully, or -1 on failure.
     */
    private int sendClientKeyExchange() {

        int temp = 0;
        byte[] preMaster = null;
        byte[] encrypted = null;

        int cipher = session.cipherSuite & 0xff;
        if (cipher >= 98) cipher -=  70;

        if ((SUITE_INFO[cipher] & 0xf00) == 256) {

            preMaster = new byte[48];
            // The pre-master secret starts with the client version, and 46 random bytes follow.
            preMaster[0] = (byte) (protocolVersion >>> 8);
            preMaster[1] = (byte) protocolVersion;

            SsliteCrypto.nextPoolBytes(preMaster, 2, 46);
            // Key values from a server key exchange take precedence over the certificate key.
            encrypted = SsliteCrypto.rsaCrypt(true, 2, (keyParams == null) ? session.peerCertificate.keyParts : keyParams, preMaster, 0, 48);

            // TLS puts a 2-byte length before the encrypted secret; SSL3 does not.
            temp = (protocolVersion == 769) ? 2 : 0;

        } else {

            BigInteger[] dh = SsliteCrypto.generateDhKey(keyParams[0], keyParams[1], 0, (session.cipherSuite & 0xff00) == 0xff00);
            if (dh != null) {

                encrypted = dh[2].toByteArray();
                temp = 2;
                preMaster = SsliteCrypto.computeSharedSecret(dh, keyParams[2], false);
            }
        }

        int start = appendBuffer(null, 0, 4 + temp + encrypted.length);
        int pos = start + 4;

        if (temp != 0) {
            buffer[pos] = (byte) (encrypted.length >>> 8);
            buffer[pos + 1] = (byte) encrypted.length;
            pos += 2;
        }

        System.arraycopy(encrypted, 0, buffer, pos, encrypted.length);

        // Cleared so key exchange values never carry over into a later handshake.
        keyParams = null;
        if (sendHandshake(16, buffer, start, encrypted.length + temp, 
                            temp > 2) != 0) {
            return -1;
        }
        // The master secret is derived only after the message was sent.
        session.masterSecret = prfExpand(preMaster, 4, randoms[0], randoms[1], 48, 0);

        return 0;
    }

    /**
     * Process a SERVER-HELLO message for an SSL2 connection.
     * For a new session this checks the server certificate, chooses the
     * cipher and sends the master key. Then the session keys are derived
     * and the client finished message is sent.
     *
     * @return 0 if the message was processed successfully, or an
     *         error code on failure.
     */
    private int processServerHelloV2(byte[] buffer, int start, int length) {

        int pos = start + 11;
        short cSuite = 0;
        int chosen = 0;

        // The 11-byte header holds session hit, certificate type, version (must be 2) and the
        // three lengths. Their sum must fit in the message.
        if (length > 11 && 
                ((buffer[start + 3] & 0xff) << 8 
                | (buffer[start + 4] & 0xff)) == 2
                && params.ssl2Enabled
                && 11 + SsliteCrypto.readUnsignedBE(buffer, start + 5, 2)
                      + SsliteCrypto.readUnsignedBE(buffer, start + 7, 2)
                      + SsliteCrypto.readUnsignedBE(buffer, start + 9, 2) <= length) {

            byte[] sslPacket;

            // With no session hit, a full key exchange follows and any cached session is dropped.
            if (buffer[start + 1] == (byte) 0) {

                if (session.sessionId != null) {
                    SslSession.isResumable(session, this, false);
                    session = new SslSession(params.id, peerAddress, 
                                             sessionFlags, params.timeouts[1]);
                }

                int certLen = ((buffer[start + 5] & 0xff) << 8) 
                                    | (buffer[start + 6] & 0xff);
                byte[] certData = new byte[certLen];
                System.arraycopy(buffer, pos, certData, 0, certLen);

                Certificate2 cert;
                try {
                    cert = new Certificate2(certData, null);
                    if (!params.verifyChain(peerContext, cert, false)) {
                        return 4;
                    }
                } catch (Exception e) {
                    failure = e;
                    return 4;
                }

                int specStart = pos + certLen;
                short[] cs = this.params.suites;
                pos = specStart + (((buffer[start + 7] & 0xff) << 8) 
                                     | (buffer[start + 8] & 0xff));

                // The client's own suite order decides which server spec is taken.
                search:
                for (int i = 0; i < cs.length; i++) {

                    short val = cs[i];

                    if ((val == 0x0004) || (val == 0x0003)) {

                        for (int j = specStart; (j + 3) <= pos; j = j + 3) {

                            chosen = SsliteCrypto.readUnsignedBE(buffer, j, 3);

                            if ((val == 0x0004 && chosen == 0x010080) ||
                                (val == 0x0003 && chosen == 0x020080)) {

                                cSuite = val;
                                break search;
                            }
                        }
                    }
                }

                if ((session.cipherSuite = cSuite) == 0) {
                    return 1;
                }

                pendingFlight = protocolVersion;
                protocolVersion = 0x200;
                session.version = 0x200;

                // Suite 3 sends 11 master key bytes in the clear and encrypts 5. Suite 4 encrypts
                // all 16.
                int clearLen = (cSuite & 1) * 11;
                int packetLen = 10 + clearLen + cert.sigSize;

                sslPacket = new byte[packetLen];
                sslPacket[0] = 2;

                int p = 1;
                for (int i = 3; --i >= 0; ) {
                    sslPacket[p++] = ((byte) (chosen >>> (i * 8)));
                }

                sslPacket[4] = (byte) (clearLen >>> 8);
                sslPacket[5] = (byte) (clearLen);

                sslPacket[6] = (byte) (cert.sigSize >>> 8);
                sslPacket[7] = (byte) (cert.sigSize);

                byte[] master = new byte[16];
                session.masterSecret = master;
                SsliteCrypto.nextPoolBytes(master, 0, 16);

                if (clearLen != 0) {
                    System.arraycopy(master, 0, sslPacket, 10, 16);
                }

                session.peerCertificate = cert;
                byte[] encryptedKey = SsliteCrypto.rsaCrypt(true, 2, cert.keyParts,
                                          master, clearLen, 16 - clearLen);

                System.arraycopy(encryptedKey, 0, sslPacket, clearLen + 10, encryptedKey.length);

                if (writeData(sslPacket, 0, packetLen, false) != 0) {
                    return -1;
                }

            } else {
                if (session.sessionId == null) {
                    return -1;
                }
                sslPacket = new byte[33];
            }

            randoms[1] = new byte[(buffer[start + 9] & 0xff) << 8 
                     | (buffer[start + 10] & 0xff)];

            System.arraycopy(buffer, pos, randoms[1], 0, randoms[1].length);

            // Layout is the master key (16), one selector byte, the challenge (16), then the
            // connection id. '0' keys the input layer and '1' the output layer.
            byte[] secret = new byte[33 + randoms[1].length];

            System.arraycopy(session.masterSecret, 0, secret, 0, 16);
            System.arraycopy(randoms[0], 16, secret, 16 + 1, 16);
            System.arraycopy(randoms[1], 0, secret, 33, randoms[1].length);

            hmacMd5Inner = new int[86];
            SsliteCrypto.md5Init(hmacMd5Inner);
            byte[] key;
            secret[16] = (byte) '0';

            SsliteCrypto.md5Update(hmacMd5Inner, secret, 0, secret.length, (key = new byte[16]), 0);
            inputLayer.setKey(key);

            secret[16] = (byte) '1';
            SsliteCrypto.md5Update(hmacMd5Inner, secret, 0, secret.length, (key = new byte[16]), 0);
            outputLayer.setKey(key);

            // the client finished message reuses the packet buffer
            sslPacket[0] = (byte) 3;
            int idLength = randoms[1].length;
            System.arraycopy(randoms[1], 0, sslPacket, 1, idLength);

            // The server verify must come next.
            this.pendingFlags = 4;
            return writeData(sslPacket, 0, idLength + 1, true);
        }
        return -1;
    }

    /**
     * Process an SSL2 SERVER-VERIFY message.
     * The server must echo the challenge sent in the client hello.
     *
     * @return 0 if the message was processed successfully, or -1
     *         on failure.
     */
    private int processServerVerify(byte[] buffer, int start, int length) {

        // Set before checking, so only finished or request-certificate is accepted next.
        pendingFlags = 48;

        if ((length - 1) == 16) {

            int i = start + 1;
            byte[] challenge = randoms[0];
            int j = 16;
            int left = 16;
            while (--left >= 0 && buffer[i++] == challenge[j++]) {}

            if (left < 0) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Process an SSL2 SERVER-FINISHED message.
     * This stores the new session identifier, activates the connection
     * and adds the session to the cache.
     *
     * @return 0 if the message was processed successfully, or -1
     *         on failure.
     */
    private int processServerFinished(byte[] buffer, int start, int length) {

        // The rest of the message is the session id; a length of 1 leaves it empty.
        session.sessionId = new byte[length - 1];

        System.arraycopy(buffer, start + 1, session.sessionId, 0,
                    session.sessionId.length);

        try {
            if (!params.checkSessionId(peerContext, session, 
                                         session.masterSecret)) {

                 return -1;
            }

        } catch (Exception e) {
            failure = e;
            return -1;
        }

        connState = 1;
        outputLayer.startTimeout(0L);
        inputLayer.startTimeout(params.timeouts[0]);

        // In non-blocking mode, a thread waiting for the peer is woken, and this thread waits
        // until notified back.
        if (!blocking && waitingForPeer) {

            notifyAll();
            waitingForPeer = false;

            try {wait();} catch (InterruptedException ie) {}
        }

        // The session is cached before reset.
        SslSession.addToCache(session, this);
        reset();
        return 0;
    }

    /**
     * Process an SSL2 REQUEST-CERTIFICATE message, which this client
     * does not support, so the handshake fails.
     *
     * @return -1.
     */
    private int processUnexpected(byte[] buffer, int start, int length) {

        pendingFlags = 16;
        return -1;
    }

    /**
     * Create a new handshake object for initiating a client handshake.
     *
     * @param socket the socket on which this connection will operate.
     * @param cloneMode passed on to the handshake.
     * @param params the handshake parameters, including the session cache.
     * @param sessionFlags flags for the new session for this socket.
     * @param overlay passed on to the handshake.
     * 
     * @throws IOException if an I/O error prevents key exchange
     *         from completing.
     * @throws SslException if the key exchange fails.
     */
    ClientHandshake(SSLConnection socket, boolean cloneMode,
                    HandshakeConfig params, int sessionFlags, boolean overlay) throws IOException, SslException {

        this.sessionFlags = sessionFlags;
        doHandshake(socket, cloneMode, 0, params, overlay);
    }
}
