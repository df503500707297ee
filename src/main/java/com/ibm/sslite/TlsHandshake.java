/*
 * Runs the responding side of an SSL 2/3 or TLS handshake on top of SslConnection. Each incoming
 * handshake message goes through writeRecord, and replies are built in the shared buffer. The
 * pendingFlags field holds the state: most handlers overwrite it with the bit of the message they
 * expect next, and writeRecord rejects any message whose bit is not set. A hello fixes the version
 * and either resumes a session or picks a cipher suite and local certificate. The reply then sends
 * certificates and key parameters, and may request certificates. A key exchange yields the master
 * secret, and an optional signature check precedes deriveKeyBlock.
 */
package com.ibm.sslite;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Holds no instance state of its own; the buffer, session, params, keyParams and pendingFlags
 * fields it uses come from SslConnection.
 */
class TlsHandshake extends SslConnection {

    /**
     * Generates and caches one key set per size; any bitsize other than 64 returns the 128 set.
     * Being static and synchronized, each set is generated at most once across all connections.
     * The result ends up in keyParams, and processClientKeyExchange decrypts with it.
     */
    private static synchronized BigInteger[] getDhParams(int bitsize) {
        if (bitsize == 64) {
            return dhParams64 == null ?
                (dhParams64 = SsliteCrypto.generateRsaKey(64, true, true)) :
                dhParams64;
        }
        return
            dhParams128 == null ?
                (dhParams128 = SsliteCrypto.generateRsaKey(128, true, true)) :
                dhParams128;
    }

    /**
     * Acts only when hconfig is null or pendingFlags is exactly 2, meaning a hello is awaited;
     * otherwise it returns 0 and changes nothing.
     */
    synchronized int startNegotiation(HandshakeConfig hconfig) {
       /*
        * Only renegotiate when no handshake is in progress.
        */
        if (hconfig == null || pendingFlags == 2) {
            connState = 0;
            pendingFlags = 2;
            if (hconfig != null) {
            /*
             * Release session from previous use.
             */
                if (session != null) {
                    // The current session is released with false before the new configuration
                    // replaces params, so it is not carried into the next negotiation.
                    SslSession.isResumable(session, this, false);
                    session = null;
                }
                params = hconfig;

                return sendEmptyHandshake();
            }
        }

        return 0;
    }

   /*
    * Code 41 (no certificate) is accepted while a certificate is expected,
    * if the configuration allows it.
    */
    int negotiateVersion(int cipherSuite, int comp)
    {
        try {
            // Only code 41, while the certificate bit 4 is pending and params allows it, skips the
            // certificate; key exchange (8) is then expected next.
            if ((comp == 41) && ((pendingFlags & 4) != 0) &&
                params.canRetry(peerContext))
            {
                pendingFlags  = 8;
                return 0;
            }
        } catch (Exception e) {
            // An exception from canRetry is kept in failure, and the call still ends with 40.
            failure = e;
        }

        return  40;
    }

    /**
     * Dispatches one incoming handshake message by its type byte, but only while the matching
     * pendingFlags bit is set. An unknown type, or a known one arriving out of order, falls
     * through to 10.
     */
    int writeRecord(byte[] buf, byte recType, int offset, int recLength,
                                           int handshakeType)
    {
        switch(recType) {
            case 1:
                if ((pendingFlags & 2) != 0) {
                    return processServerHello(buf, offset, recLength, handshakeType);
                }
            break;
            case 11:
            if ((pendingFlags & 4) != 0) {
                return processCertificate2(buf, offset, recLength);
            }
            break;
            case 15:
                if ((pendingFlags & 0x20) != 0) {
                        return processServerKeyExchange(buf, offset, recLength);
                }
            break;
            case 16:
            if ((pendingFlags & 8) != 0) {
                return processClientKeyExchange(buf, offset, recLength);
            }
            break;
            case 20:
            if ((pendingFlags & 0x10) != 0) {
               /*
                * Process CLIENT_FINISHED
                */
                int errCode;
                // The session is cached before reset(), and pendingFlags is set after it, so 2 is
                // the value left and another hello can be accepted.
                if ((errCode = processFinished(buf, offset, recLength)) == 0) {
                    SslSession.addToCache(session, this);
                    reset();
                    pendingFlags = 2;
                } else {
                    return errCode;
                }
                return 0;
            }
            break;
            default:
            break;
        }
        return  10;
    }

   /*
    * Verify the signature of the peer certificate over the handshake hashes.
    */
    private int processServerKeyExchange(byte[] buf, int offset, int length) {
        // The body starts 4 bytes past offset, after the handshake header, and size counts the
        // body only.
        Certificate2 rsaKey = session.peerCertificate;
        int pos = offset + 4;
        int size = length - 4;
        if (size > 2)  {
            int sigSize;
            // Key type 1 uses the certificate's signature size; a body starting 0x30 is taken
            // whole; anything else is assumed to carry a 2-byte length prefix.
            if (rsaKey.keyType == 1) {
                sigSize = rsaKey.sigSize;
            } else if (buf[pos] == 0x30) {
               /*
                * DSA signature is an ASN sequence consisting of (r, s)
                */
                sigSize = size;
            }
            else {
               /*
                * Check for short signature.
                */
                sigSize = size - 2;
            }

            // Example: a 130-byte body with sigSize 128 matches size - 2, so the prefix (0x0080 =
            // 128) is read and skipped, and 128 equals sigSize. With sigSize 130 the prefix is not
            // read, and size already matches.
            if (sigSize == size - 2) {
                size =  ((buf[pos] & 0xFF) << 8) |
                             (buf[pos+1] & 0xFF);
                pos += 2;
            }

            if (size == sigSize) {
                // The hash is taken before this message is appended, so it covers only the
                // messages before it.
                byte[] md5sha1 = computeRecordMac(null, null, 0,
                                           rsaKey.keyType == 1);
                int flags = 0x1000000;
                try {
                    // For key type 0, the default flag value is kept only when the signature is
                    // exactly 40 bytes.
                    if ((rsaKey.keyType == 0) && (size != 40)) {
                        flags = 0;
                    }
                    // A verified signature is the last step before keys: the message is appended,
                    // pendingFlags moves to 1, and the key block is derived.
                    if (rsaKey.verifySignature(md5sha1, 0,  md5sha1.length, flags, buf, pos, size)) {
                        appendBuffer(buf, offset, length);
                        pendingFlags = 1;
                        deriveKeyBlock();
                        return 0;
                    }
                } catch (Exception e) {
                    failure = e;
                }

                // Error codes depend on the version: a failed check gives 51 under 769 and 40
                // otherwise; a malformed length gives 50 or 47.
                if (protocolVersion == 769) {
                    return  51;
                } else {
                    return  40;
                }
            }
        }

        if (protocolVersion == 769) {
             return  50;
        } else {
             return  47;
        }

    }

   /*
    * Extension of ProcesCertificate for TLS.
    */
    private int processCertificate2(byte[] buf, int offset, int length) {
        int rc;
        // Codes from the shared certificate parser are passed up unchanged.
        if ((rc = processCertificate(buf, offset, length)) != 0) {
            return rc;
        }
       /*
        * Check whether certificate supports cipher suite.
        */
        int index = session.cipherSuite & 0xFF;
        if (index >= 0x62)  {
            index -= 0x46;
        }
        int cipherFlags =  SUITE_INFO[index];
        // Unless the suite's 0xF00 bits equal 0x100, a peer certificate must match the local one
        // in whether its keyType is 1; exactly one of them being type 1 gives 40.
        if (((cipherFlags & 0xF00) != 0x100) &&
             (session.peerCertificate != null)   &&
             ((session.localCertificate.keyType == 1) ^
              (session.peerCertificate.keyType == 1))) {

             return 40;
        }
        appendBuffer(buf, offset, length);
        pendingFlags = 8;
        return 0;
    }


    /**
     * Turns the incoming key exchange into session.masterSecret. Suites whose 0xF00 bits are 0x100
     * decrypt a block, with keyParams if set or else with the local certificate. Other suites read
     * a length-prefixed public value and combine it with keyParams. keyParams is cleared after
     * both branches, though the early 40 return skips that.
     */
    private int processClientKeyExchange(byte[] buf, int offset, int length) {
        byte[] premaster = null;
        int pos = offset + 4;

        int index = session.cipherSuite & 0xFF;
        if (index >= 0x62)  {
            index -= 0x46;
        }
        int cipherFlags =  SUITE_INFO[index];
        if ((cipherFlags & 0xF00) == 0x100) {
            int sigSize;
            if (keyParams != null) {
                 // The expected block size is the byte length of keyParams[0], rounded up: a
                 // 1024-bit value gives (1024 + 7) / 8 = 128.
                 sigSize = (keyParams[0].bitLength() + 7) / 8;
            } else {
                 sigSize = session.localCertificate.sigSize;
            }
           /*
            * Check for short key exchange.
            */
            int keySize = length - 4;
            // A body longer than sigSize is taken to start with a 2-byte length. For example, 130
            // bytes with sigSize 128 reads 128 and skips 2; a shorter body leaves premaster null
            // and ends in 47.
            if (keySize > sigSize) {
                keySize =  ((buf[pos] & 0xFF) << 8) |
                             (buf[pos+1] & 0xFF);
                pos +=2;
            }

            if (keySize == sigSize)  {
                try {
                    premaster = ((keyParams !=  null) ?
                        SsliteCrypto.rsaCrypt(false,
                                      2, keyParams,
                                      buf, pos, sigSize)
                                    : session.localCertificate.publicOperation(buf, pos, sigSize));
                } catch (Exception e) {
                     failure = e;
                     return 40;
                }

                // A missing, wrongly sized or wrongly prefixed result is replaced by 48 random
                // bytes instead of failing, so a bad block gives no distinct error here.
                if ((premaster == null) || (premaster.length != 48) ||
                         (premaster[0] != 3))                 {
                       premaster = new byte[48];
                       new SecureRandom().nextBytes(premaster);
                }
            }
        } else {
            // Subtracting 6 removes the 4-byte header and the 2-byte length, so a 134-byte message
            // needs a prefix of exactly 128; a smaller prefix leaves premaster null.
            int keySize = length - 6;
           /*
            * Extract Diffie/Hellman key.
            */
            if (keySize > 0) {
                int keyLen =  ((buf[pos] & 0xFF) << 8) |
                             (buf[pos+1] & 0xFF);
                pos +=2;
                if (keyLen > 0 && keyLen <= keySize) {
                    if (keyLen == keySize) {
                        byte[] edkm = new byte[keyLen];
                        System.arraycopy(buf, pos, edkm, 0, keyLen);
                        BigInteger bigKm = new BigInteger(1, edkm);
                        premaster = SsliteCrypto.computeSharedSecret(keyParams, bigKm,
                                              false);
                    }
                }
            }
        }
        keyParams = null;
        if (premaster != null) {
            // A 48-byte master secret is expanded from the premaster and both randoms; these must
            // already hold both hellos' values.
            session.masterSecret = prfExpand(premaster, 4, randoms[0], randoms[1], 48, 0);
            appendBuffer(buf, offset, length);

            // When the peer sent a certificate, keys wait for the signature message (0x20);
            // otherwise they are derived now and pendingFlags becomes 1.
            if (session.peerCertificate != null) {
                pendingFlags = 0x20;
                return 0;
            }
            pendingFlags = 1;
            deriveKeyBlock();
        }  else {
            return  47;
        }

        return 0;
    }


    /**
     * Parses an incoming hello and answers it. A nonzero handshakeType selects the layout with
     * 2-byte cipher entries; zero selects the layout with 3-byte entries and a challenge. After
     * the version check it resumes a cached session or builds a new one. It then sends the reply
     * hello, certificates, key parameters, an optional certificate list and the closing type-14
     * message.
     */
    private int processServerHello(byte[] buf, int offset, int length, int handshakeType) {
        int index = 39;
        int ciphers;
        int nCiphers;
        int sessionLength;
        int compOffset = 0;
        int compSize = 0;
        int rc = 0;

        // The message is appended first and then parsed from buffer, so fixed offsets such as 38
        // index the buffer directly.
        appendBuffer(buf, offset, length);
        byte[] hello = buffer;

        if (handshakeType != 0) {
            if ((sessionLength = hello[38] & 0xFF) > 32)    {
                return 47;
            }
            int pos = 39 + sessionLength;
            int remaining;
            // Example: a session length of 0, 4 cipher bytes and length 50 leave 50 - 46 = 4
            // remaining. The compression count at byte 45 must not exceed 4, and the list starts
            // at 46.
            if ((nCiphers = (hello[pos] & 0xFF) << 8 | (hello[pos+1] & 0xFF)) <= 0 || nCiphers % 2 != 0 ||
                (remaining = length - (42 + sessionLength + nCiphers)) <= 0 ||
                (compSize = hello[(ciphers = 41 + sessionLength) + nCiphers] & 0xFF) > remaining)  {
                 return 47;
            }
            compOffset = ciphers + nCiphers + 1;
            // Four unsigned big-endian bytes at offset 6 are multiplied by 1000 and handed to
            // params.onTimeout before the random is stored.
            params.onTimeout(peerContext, (SsliteCrypto.readUnsignedBE(hello, 6, 4) & 0xffffffffL) * 1000L);
            setRandom(hello, 6, 32);
        } else {
            // This layout holds three 2-byte lengths at 3, 5 and 7, with data from 9. Example: 9
            // cipher bytes, no session and a 16-byte challenge need a length of 34, and the
            // challenge starts at 18.
            nCiphers = (hello[3] & 0xFF) << 8 | (hello[4] & 0xFF);
            sessionLength = (hello[5] & 0xFF) << 8 | (hello[6] & 0xFF);
           /*
            * offset now holds the challenge length.
            */
            offset   =  (hello[7] & 0xFF) << 8 | (hello[8] & 0xFF);
            if (length != 9 + nCiphers + sessionLength + offset || nCiphers % 3 != 0 ||
               (sessionLength != 0 && sessionLength != 16) || offset < 16)
            {
                return 47;
            }

            ciphers = 9;
            setRandom(hello, (index = 9 + nCiphers) + sessionLength, offset);
        }

        // The peer version is read from the two bytes after position handshakeType.
        int pos = handshakeType + 1;
        int peerVersion = ((hello[pos] & 0xFF) << 8) | (hello[pos + 1] & 0xFF);

        if (protocolVersion != 0) {
            if (peerVersion != protocolVersion) {
                return 40;
            }
        } else {
            if (peerVersion < 768) {
                 return 47;
            }

            // The highest enabled version is chosen; a peer below 768 is refused with 47. Example:
            // with TLS enabled and peer 768, 769 is chosen, so ssl3Enabled must be set (else 70)
            // and 768 is adopted.
            if (peerVersion < (protocolVersion = ((params.tls1Enabled) ? 769 :
                                        ((params.ssl3Enabled) ? 768 :
                              ((params.ssl2Enabled) ? 512 : 0)))))
            {
                if (!params.ssl3Enabled)  {
                    return 70;
                }
                protocolVersion = peerVersion;
            }
        }


        negotiate: {
            try {
               /*
                * Remember negotiated cipher and compression.
                * Not needed for resuming session.
                */
                SslSession curSession = null;
                byte compression = (compSize == 0) ? (byte) 0 : hello[compOffset];
                short cipherSuite = 0;

                // A found cached session replaces the current one, which is released with true if
                // it differs, and its suite is reused with no compression. An empty id releases
                // any current session.
                if (sessionLength != 0) {
                    if ((curSession = SslSession.findClientSession(params.id,
                               protocolVersion, hello, index, sessionLength, ciphers, nCiphers, handshakeType,
                                                  compOffset, compSize)) != null)  {
                        if (session != null && session != curSession)  {
                            SslSession.isResumable(session, this, true);
                        }
                        session = curSession;
                        cipherSuite = session.cipherSuite;
                        compression = 0;
                    }
                } else if (session != null) {
                    SslSession.isResumable(session, this, false);
                    session = null;
                }

                if (session == null) {
                    int end = compOffset + compSize;
                    // Only method 0 is accepted: the loop steps through the offered list until it
                    // meets a 0, so {1, 0} passes and {1} fails with 21.
                    for (; compression != 0; compression = hello[compOffset]) {
                        if (++compOffset >= end) {
                            rc = 21;
                            break negotiate;
                        }
                    }

                    end = params.suites.length;
                    int lim = nCiphers + ciphers;
                    select: {
                        do {
                            // Entries are scanned in the peer's order, and the first one also in
                            // params.suites wins. A 3-byte entry must start with 0: ciphers is
                            // stepped past that byte, the suite is read from the next two, and 2
                            // more reach the next entry.
                            if (handshakeType != 0 || hello[ciphers++] == 0) {
                                cipherSuite = (short) (((hello[ciphers] & 0xFF) << 8) | hello[ciphers + 1] & 0xFF);
                                int n = 0;
                                while (n < end) {
                                    if (cipherSuite != params.suites[n]) {
                                        n++;
                                        continue;
                                    }
                                    int cipher = cipherSuite & 0xFF;
                                    if (cipher >= 0x62)  {
                                        cipher -= 0x46;
                                    }

                                    // offset now holds the suite's SUITE_INFO entry, which the
                                    // key-parameter choice below reads again.
                                    offset = SUITE_INFO[cipher];
                                    boolean dh = (offset&0x1000) != 0;
                                    Certificate2 issuer = null;
                                    found: {
                                        // The upper 16 bits list candidate formats one per byte,
                                        // lowest first, each tried until findCertificate returns
                                        // one; a zero field means no local certificate.
                                        int fmt = offset >>> 16;
                                        if (fmt != 0 ) {
                                            do {
                                                if ((issuer = params.findCertificate(
                                                              peerContext, null, 0, 0, (fmt&0x7F) == 1 ? 1 : 0, dh)) != null)   {
                                                    break found;
                                                }
                                            } while ((fmt >>>= 8) != 0);
                                            rc = 22;
                                            break negotiate;
                                        }
                                    }
                                    session = new SslSession(params.id,
                                                   compression, cipherSuite, peerAddress,
                                                          params.timeouts[1]);
                                    session.version = protocolVersion;
                                    session.localCertificate = issuer;
                                    // A session refused by params ends with 40 without setting
                                    // failure.
                                    if (!params.checkSession(peerContext, session)) {
                                        return 40;
                                    }
                                    break select;
                                }
                            }
                            ciphers += 2;
                        } while (ciphers < lim);

                        rc = 20;
                        break negotiate;
                    }
                }

                if ((rc = buildClientHello(compression, cipherSuite)) != 0) {
                    return rc;
                }

                // A resumed session skips certificates and key exchange: keys are derived at once,
                // and the change-cipher message follows the hello.
                if (curSession != null){
                    deriveKeyBlock();
                    pendingFlags = 1;
                    return sendChangeCipherSpec(true);
                }

                if (session.localCertificate != null) {
                    if ((rc = sendCertificates()) != 0) {
                        return rc;
                    }
                }

                // The size is 64 when bit 0x1000 is set and 128 otherwise. 0x100 suites use the
                // cached sets only when the local key is not full, or when size 64 meets a
                // certificate above 64; 0x300 suites generate a fresh key every handshake.
                int dhOption = (offset & 0x1000) != 0 ? 64 : 128;
                if ((offset & 0xF00) == 0x100) {
                    if (!session.localCertificate.isFullKey() ||
                         (dhOption == 64) && (session.localCertificate.sigSize) > 64)
                    {
                        keyParams = getDhParams(dhOption);
                    }
                } else if ((offset & 0xF00) == 0x300) {
                    keyParams = SsliteCrypto.generateDhKey(null, null, dhOption, false);
                }

                if ((keyParams != null) && (rc =  buildCertificateVerify()) != 0)
                    return rc;

                // Key exchange (8) is expected next, unless certificates are requested, in which
                // case a certificate (4) must come first.
                pendingFlags = 8;

                if ((session.localCertificate != null) && (params.requireClientAuth)) {
                    if ((rc = buildCertificateList()) != 0) {
                        return rc;
                    }
                    pendingFlags = 4;
                }

                return sendHandshake(14, buffer, appendBuffer(null, 0, 4), 0, true);
            } catch (Exception e) {
                failure = e;
            }
        }

        // rc is set only by the 20, 21 and 22 exits; an exception has already set failure, and
        // every path here returns 40.
        if (rc != 0) {
            failure = new StoreException(rc);
        }
        return 40;
    }

    private int buildCertificateVerify() {
        int index = session.cipherSuite & 0xFF;
        if (index >= 0x62)  {
            index -= 0x46;
        }

        int cipherFlags =  SUITE_INFO[index];

        // offset marks the body start, just past a reserved 4-byte header, and both the signature
        // and the final send use it.
        int offset = appendBuffer(null, 0, 0x4) + 0x4;

       /*
        * Append the key values, each with a 2 byte length.
        * For RSA the value at index 1 is not sent.
        */
        for (int i = 0; i < 3; i++)
        {
            if (i != 1 || (cipherFlags&0xf00) != 0x100) {
                byte[] bm = keyParams[i].toByteArray();
                // toByteArray may prepend a zero sign byte, which is skipped; a 1024-bit value
                // encoded as 129 bytes is sent as 128 with length 0x0080.
                int pos = bm[0] != 0 ? 0 : 1;
                int l =  bm.length - pos;
                byte[] out = buffer;
                int lenPos = appendBuffer(null, 0, 2);
                out[lenPos] = (byte)(l >>> 8);
                out[lenPos + 1] = (byte)l;
                appendBuffer(bm, pos, bm.length - pos);
            }
        }

        if (session.localCertificate != null) {
            int keyType = session.localCertificate.keyType;
            // The signature covers exactly the parameter bytes just appended, from offset to
            // bufferEnd.
            byte[] data = computeVerifyData(buffer, offset,
                                    bufferEnd - offset, null, 0,  keyType == 1);
            int flags = 0x1000000;
            try {
                if (session.localCertificate.keyType == 0) {
                    flags = 0;
                }
                data = session.localCertificate.generateSignature(data, 0, data.length, flags);
                int sigLength = data.length;
                byte[] out = buffer;
                // Space for the 2-byte length and the signature is reserved together, then filled.
                int lenPos = appendBuffer(null, 0, data.length + 2);
                out[lenPos] = (byte)(sigLength >>> 8);
                out[lenPos + 1] = (byte) sigLength;
                System.arraycopy(data, 0, buffer, lenPos + 2, data.length);
            } catch (Exception e) {
                failure = e;
                return 40;
            }
        }

        return sendHandshake(12, buffer, offset - 4, bufferEnd - offset, false);
    }


   /*
    * Send an empty handshake message of type 0.
    */
    private  int sendEmptyHandshake() {
        // A fresh 4-byte array holds the header, so the shared buffer is left untouched.
        return sendHandshake(0, new byte[4], 0, 0, true);
    }


    private int buildClientHello(byte compMethod, short ciphers) {
        // generateRandom must run first, because randoms[1] is copied into the message.
        generateRandom();
        int sessionLength = (session.sessionId != null) ? session.sessionId.length : 0;
        // The body size grows with the session id: a 32-byte id gives n = 70.
        int n = 38 + sessionLength;
        int start = appendBuffer(null, 0, 0x4 + n);
        int offset  =  start + 0x4;
        buffer[offset++] = (byte)(protocolVersion >>> 8);
        buffer[offset++] = (byte)protocolVersion;
        System.arraycopy(randoms[1], 0, buffer, offset, 32);
        offset += 32;
        buffer[offset++] = (byte)sessionLength;
        if ((byte)sessionLength != 0) {
            System.arraycopy(session.sessionId, 0, buffer, offset, sessionLength);
        }
        offset += sessionLength;
        buffer[offset++] = (byte)(ciphers >>> 8);
        buffer[offset] = (byte)ciphers;
        return sendHandshake(2, buffer, start, n, false);
    }

   /*
    * This sends V3 server done message.
    */
    private int sendServerHelloDone() {
        return sendHandshake(14, buffer, appendBuffer(null, 0, 4), 0, true);
    }


    private int buildCertificateList() {
        int certSize = 0;
        // Nine bytes are reserved: the 4-byte header, up to 3 bytes of type count and types, and
        // the 2-byte list length.
        int start = appendBuffer(null, 0, 0x9);
        int index = session.cipherSuite & 0xFF;
        if (index >= 0x62)  {
            index -= 0x46;
        }

        int cipherFlags =  SUITE_INFO[index];
        if ((cipherFlags&0xF00) == 0x100) {
            int off = start + 0x4;
           /*
            * Count of certificate types followed by the types.
            */
            for (int i = 2; i >= 0; i--) {
                // Shifting 0x020102 down by 16, 8 and 0 bits writes 2, 1 and 2: a count of two
                // followed by two types.
                buffer[off++] = (byte)(0x020102 >>> (8*i));
            }
        } else {
            // A single type is written here: 1 for key type 1, otherwise 2. Only 4 of the 5
            // reserved bytes are needed, so bufferEnd drops one.
            int flags = (session.localCertificate.keyType == 1) ?
                           0x0101 : 0x0102;
            buffer[start + 0x4] = (byte)(flags >>> 8);
            buffer[start + 0x5] = (byte) flags;
            bufferEnd--;
        }
       /*
        * List the certificate authority names of the handlers.
        */
        for (int i = 0; i < params.handlerCount; i++) {
            byte[] cert;
            // Handlers returning null add nothing to the list.
            if ((cert = params.handlers[i].getEncodedData()) != null) {
                certSize += cert.length;
                appendBuffer(cert, 0, cert.length);
            }
        }
       /*
        * Send selected certificate chain if the list added nothing.
        */
        if (certSize == 0) {
                    // Each certificate is copied from 2 bytes before its tbs portion, and its
                    // length is written over those 2 bytes. The walk ends at a self-issued
                    // certificate or a null issuer.
                    Certificate2 cert = session.localCertificate;
                    do {
                        index = bufferEnd;
                        appendBuffer(cert.encoded,
                            cert.tbsOffset - 2, cert.tbsLength + 2);
                        certSize += cert.tbsLength + 2;
                        buffer[index + 0] = (byte)(cert.tbsLength >>> 8);
                        buffer[index + 1] = (byte)cert.tbsLength;
                        if (cert == cert.issuer) {
                            break;
                        }
                        cert = cert.issuer;
                    } while (cert != null);
        }

        // The list length goes into the 2 bytes just before the list, which is found by counting
        // back certSize + 2 from bufferEnd.
        int t = bufferEnd - certSize - 2;
        buffer[t + 0] = (byte)(certSize >>> 8);
        buffer[t + 1] = (byte)certSize;
        return sendHandshake(13, buffer, start, (bufferEnd - start) - 4, false);
    }

   /*
    * Constructor for TLS handshake
    */
    TlsHandshake(SSLConnection peer,  boolean ssl20,
                    HandshakeConfig hconfig, boolean negotiated)
        throws IOException, SslException
    {
        // Construction runs the whole handshake through doHandshake, so building this object may
        // throw IOException or SslException.
        doHandshake(peer, ssl20, 1, hconfig, negotiated);
    }

  /**
   * Shared by all connections, filled lazily, and accessed only through the synchronized
   * getDhParams.
   */
  private static BigInteger[] dhParams64;
  private static BigInteger[] dhParams128;
  static final int DIGEST_LENGTH = 32;
}
