/*
 * Holds the shared state and logic of one SSL/TLS connection endpoint: the handshake driver,
 * reassembly of incoming messages, key derivation and the close sequence, while subclasses supply
 * negotiateVersion, writeRecord and startNegotiation. doHandshake builds an input and an output
 * RecordLayer over the socket's raw streams and starts negotiation. It then either reads records
 * on the calling thread or waits on this monitor until processFinished marks the connection open.
 * processRecord and processHandshake take incoming data, hand complete messages to writeRecord and
 * turn errors into alerts and cleanup. The handshake transcript collects in buffer for
 * computeRecordMac, and prfExpand and deriveKeyBlock turn the master secret and both randoms into
 * keys for RecordLayer.initCipher.
 */
package com.ibm.sslite;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.math.BigInteger;
import java.net.InetAddress;

abstract class SslConnection {
	/**
	 * Label bytes indexed by prfExpand's labelIdx: deriveKeyBlock uses indices 2, 3, 5 and 6, and
	 * the Finished computations use the role values 0 and 1.
	 */
	static final byte[][] PRF_LABELS = new byte[7][];
	static {
		String[] labels = { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
        for(int i=0; i<7; i++) {
        	try {
                // Encodes with the named charset; if that throws, the platform default charset is
                // used instead.
                PRF_LABELS[i] = labels[i].getBytes(decode(""));
        	}
        	catch(Throwable t) {
                PRF_LABELS[i] = labels[i].getBytes();
        	}
        }
	}
	/**
	 * Filled with 0x36 (INNER_PAD) and 0x5c (OUTER_PAD) by the static block at the end of the
	 * class, before any instance method can run.
	 */
	static final byte[] INNER_PAD = new byte[64];
	static final byte[] OUTER_PAD = new byte[64];
	static final byte[][] FINISHED_SENDERS = new byte[][] {};

	/**
	 * Packed per-suite descriptors, looked up through suiteInfo; deriveKeyBlock reads the low
	 * nibble as the MAC kind, bits 0xF0 as the cipher kind and bits 0x2000 and 0x4000 as
	 * key-length flags.
	 */
	static final int[] SUITE_INFO = new int[] {
		0,-2105474815,-2105474814,-2105462511,
		-2105474799,-2105474798,-2105462495,-2105474750,
		-2105462478,-2105474766,-2105474734,274994,
		262706,262738,209458,197170,
		197202,144178,131890,131922,
		78642,66354,66386,13073,
		785,13106,818,850,
		-2105458382,148274,-2105458414,148242,
		131858
	};

	/**
	 * True makes the handshake and close read records on the calling thread; false makes them wait
	 * on this monitor for another thread to drive the records.
	 */
	boolean blocking;
	boolean optionFlag;
	/**
	 * When true, close waits for the peer's close alert and cleanup asks releaseSocket to close,
	 * provided no error occurred; failure paths clear it.
	 */
	boolean sendClose;
	/**
	 * Set by a non-blocking doHandshake before it waits; processFinished clears it once it has
	 * woken that thread.
	 */
	boolean waitingForPeer;
	HandshakeConfig params;
	SSLConnection socket;
	Object peerContext;
	SslSession session;
	SslSession pendingSession;
	InetAddress peerAddress;
	RecordLayer inputLayer;
	RecordLayer outputLayer;
	BigInteger[] keyParams;

	/**
	 * One of the CONN_ values; the literals 2 and 3 used later are CONN_CLOSING and CONN_CLOSED.
	 */
	int connState;
	/**
	 * Used as index 0 or 1 into randoms and the per-side key arrays; role ^ 1 selects the peer's
	 * entry.
	 */
	private int role;
	/**
	 * The first error seen; most later paths only set it while it is still null, so the earliest
	 * cause is the one reported.
	 */
	Exception failure;
	/**
	 * Bit 1 must be set before a change cipher spec is accepted; the value becomes 16 once the
	 * peer's cipher is active.
	 */
	int pendingFlags;
	int pendingFlight;
	/**
	 * The transcript occupies buffer up to bufferEnd; computeRecordMac moves bufferStart past the
	 * whole 64-byte blocks it has already fed to the running hashes.
	 */
	int bufferEnd;
	int bufferStart;
	int protocolVersion;
	/**
	 * Stays 0 while nothing has gone wrong; cleanup sets 1 on an unclean end, close sets -1 after
	 * it finishes, and blocking close stores what readRecord returns.
	 */
	int closeStatus;
	byte[] buffer;

	final byte[][] randoms = new byte[2][];
	/**
	 * Each array is indexed by the side that writes with the material: sendChangeCipherSpec uses
	 * role and the change cipher spec handler uses role ^ 1.
	 */
	private final byte[][] writeKeys = new byte[2][];
	private final byte[][] ivs = new byte[2][];
	private final byte[][] implicitIvs = new byte[2][];
	/**
	 * Partial handshake, alert or change cipher spec message kept between processHandshake calls,
	 * with its full length and the bytes received so far.
	 */
	private byte[] pendingRecord;
	private int recordLength;
	private int recordReceived;
	/**
	 * Two-byte scratch shared by sendAlert and sendChangeCipherSpec.
	 */
	private byte[] alertBuf = new byte[2];
	private boolean finishedSent;
	/**
	 * Scratch hash states reused by prfExpand, computeRecordMac, computeVerifyData and
	 * deriveKeyBlock for both MD5 and SHA-1; md5Context and sha1Context are the running transcript
	 * hashes, created lazily and cleared by reset.
	 */
	int[] hmacMd5Inner;
	int[] hmacMd5Outer;
	int[] sha1Context;
	int[] md5Context;

	/**
	 * Only the low byte of the suite matters: 0 to 27 index the table directly, and 98 to 102 are
	 * shifted to 28 to 32; for example suite 0x0064 gives low byte 100 and index 30.
	 */
	static int suiteInfo(int cipherSuite) {
		int idx = cipherSuite & 0xff;
		if(idx >= 98)
			idx -= 70;
		return SUITE_INFO[idx];
	}

	static final int FLAG_READ_PENDING = 1;
	static final int FLAG_WRITE_PENDING = 2;
	static final int FLAG_ALERT_PENDING = 4;
	static final int FLAG_FINISHED_PENDING = 8;
	static final int FLAG_CHANGE_CIPHER_PENDING = 16;

	static final int CONN_INITIAL = 0;
	static final int CONN_OPEN = 1;
	static final int CONN_CLOSING = 2;
	static final int CONN_CLOSED = 3;
	static final int CONN_ERROR = 4;

	synchronized void doHandshake(SSLConnection sock, boolean sendClose, int role, HandshakeConfig params, boolean block) throws IOException, SslException {
		this.params = params;
		socket = sock;
		peerContext = sock.correlator;
		this.sendClose = sendClose;
		this.role = role;
		blocking = block;
		peerAddress = sock.getInetAddress();
		// Each layer gets one direction: the output layer the raw output stream, the input layer
		// the raw input stream.
		outputLayer = new RecordLayer(this, sock.getRawOutputStream(), null, block);
		inputLayer = new RecordLayer(this, null, sock.getRawInputStream(), block);
		// Any non-zero result from startNegotiation skips the waiting and falls through to the
		// exception built below.
		if(startNegotiation(null) == 0) {
			// timeouts[2] bounds the handshake, and 0 means wait without limit.
			int timeout = params.timeouts[2];
			try {
				if(!block) {
					// processFinished wakes this wait, clears waitingForPeer and then waits
					// itself, so the notifyAll below releases it; after a timeout waitingForPeer
					// stays true and nothing is notified.
					waitingForPeer = true;
					if(timeout != 0)
						wait(timeout);
					else
						wait();
					if(!waitingForPeer)
						notifyAll();
				} else {
					// Reads records until readRecord reports something other than 0 or the
					// handshake leaves CONN_INITIAL.
					do {
						int result = inputLayer.readRecord(timeout);
						if(result != 0)
							break;
					} while(connState == CONN_INITIAL);
				}
			} catch(InterruptedException e) {}

			// The handshake has ended: the socket's saved timeout is restored and the caller
			// returns normally, with the output layer put in rawMode unless the state is
			// CONN_OPEN.
			if(connState == CONN_OPEN || connState == CONN_ERROR) {
				if(connState != CONN_OPEN)
					outputLayer.rawMode = true;
				socket.setSoTimeout(socket.savedSoTimeout);
				return;
			}

			// Still CONN_INITIAL means the wait timed out or was interrupted, so the connection is
			// closed without waiting for the peer's close alert.
			if(connState == CONN_INITIAL) {
				this.sendClose = false;
				close();
			}
		}

		SslException sslEx;
		// A failure that is not an SslException is rethrown as it is, as a RuntimeException or
		// else as an IOException.
		if(failure != null && !(failure instanceof SslException)) {
			if(failure instanceof RuntimeException)
				throw (RuntimeException)failure;
			throw (IOException)failure;
		}
		// Without a recorded failure an SslException is built whose first argument is 4 when
		// cleanup marked the end unclean (closeStatus 1) and 3 otherwise; either way it is tagged
		// with the peer address and correlator.
		sslEx = (failure != null) ? (SslException)failure : new SslException(closeStatus == 1 ? 4 : 3, 0, null);
		sslEx.peer = peerAddress;
		sslEx.correlator = peerContext;
		throw sslEx;
	}

	/**
	 * Set by processFinished just before the session is handed to params.checkSessionId.
	 */
	synchronized SslSession getPendingSession() {
		return pendingSession;
	}

	/**
	 * Ends the connection: tells SslSession whether the end was clean, detaches output, marks
	 * CONN_CLOSED, releases the socket once, and in non-blocking mode wakes any thread waiting in
	 * doHandshake or close.
	 */
	private void cleanup(boolean clean) {
		if(session != null)
			SslSession.isResumable(session, this, clean);
		outputLayer.detachOutput();
		if(!clean)
			closeStatus = 1;

		connState = CONN_CLOSED;
		if(socket != null) {
			try {
				// A close is requested only when sendClose is set, no unclean end was recorded and
				// no failure happened.
				socket.releaseSocket(sendClose && closeStatus == 0 && failure == null);
				socket = null;
			} catch(IOException e) {}
		}

		if(!blocking)
			notifyAll();
	}

	protected void finalize() {
		// Closes a connection that was never closed, without waiting for the peer's close alert;
		// any exception is discarded.
		if(connState != CONN_CLOSED) {
			try {
				sendClose = false;
				close();
			} catch(Exception e) {}
		}
	}

	/**
	 * Appends length bytes at bufferEnd and returns where they start; a null data only reserves
	 * the space, as sendCertificates does. With buffer length 100, bufferEnd 90 and length 20, the
	 * buffer grows to 4216 bytes, the bytes land at 90 to 109 and 90 is returned.
	 */
	final int appendBuffer(byte[] data, int offset, int length) {
		int oldLen = (buffer != null) ? buffer.length : 0;
		int pos = bufferEnd;

		if(oldLen - pos < length) {
			byte[] newBuf = new byte[oldLen + length + 4096];
			if(oldLen != 0)
				System.arraycopy(buffer, 0, newBuf, 0, pos);
			buffer = newBuf;
		}

		if(data != null)
			System.arraycopy(data, offset, buffer, pos, length);

		bufferEnd += length;
		return pos;
	}

	/**
	 * Hashes the transcript buffer for a Finished message: whole 64-byte blocks are fed to the
	 * running hashes and bufferStart advances past them, and the rest goes in with result as
	 * output. With 150 pending bytes, 128 are absorbed first and the last 22 produce the digests;
	 * with 128 pending, all go in one final call. When the flag is true the 16-byte MD5 digest
	 * lands at macOffset and the 20-byte SHA-1 digest follows it.
	 */
	final byte[] computeRecordMac(byte[] header, byte[] output, int macOffset, boolean tls10) {
		int shaOffset = macOffset + (tls10 ? 16 : 0);
		byte[] result = (output == null) ? new byte[shaOffset + 20] : output;

		if(md5Context == null) {
			SsliteCrypto.md5Init(md5Context = new int[21]);
			SsliteCrypto.sha1Init(sha1Context = new int[86]);
		}

		byte[] useOutput = null;
		int msgLen;

		while(true) {
			msgLen = bufferEnd - bufferStart;
			if(msgLen / 64 > 0) {
				// Outside the SSL 3.0 path an exact multiple of 64 can be finished in this same
				// pass, because nothing is left over.
				if(protocolVersion != 768 && msgLen % 64 == 0)
					useOutput = result;
				msgLen &= ~0x3F;
			} else {
				if(protocolVersion == 768) {
					// SSL 3.0: finish the running hashes with the master secret and pads
					byte[] tempBuf = new byte[112];
					// tempBuf is laid out as 48 bytes of master secret and 48 of outer pad, then
					// room for the inner digest: MD5 at 96, SHA-1 at 88.
					System.arraycopy(session.masterSecret, 0, tempBuf, 0, 48);
					System.arraycopy(OUTER_PAD, 0, tempBuf, 48, 48);

					// The sender bytes, secret and inner pad are appended only so they can be
					// hashed in one run; restoring bufferEnd keeps them out of the transcript.
					int savedEnd = bufferEnd;
					if(header != null)
						appendBuffer(header, 0, 4);
					appendBuffer(session.masterSecret, 0, 48);
					appendBuffer(INNER_PAD, 0, 48);

					if(hmacMd5Inner == null)
						hmacMd5Inner = new int[86];

					if(tls10) {
						SsliteCrypto.md5Update(md5Context, buffer, bufferStart, bufferEnd - bufferStart, tempBuf, 96);
						int[] tmpMd5 = SsliteCrypto.md5Init(hmacMd5Inner);
						SsliteCrypto.md5Update(tmpMd5, tempBuf, 0, 112, result, macOffset);
					}

					// Eight fewer bytes leave 40 inner-pad bytes for SHA-1 where MD5 got 48; its
					// outer hash likewise covers 48 + 40 + 20 = 108 bytes of tempBuf.
					SsliteCrypto.sha1Update(sha1Context, buffer, bufferStart, bufferEnd - bufferStart - 8, tempBuf, 88);
					int[] tmpSha = SsliteCrypto.sha1Init(hmacMd5Inner);
					SsliteCrypto.sha1Update(tmpSha, tempBuf, 0, 108, result, shaOffset);
					bufferEnd = savedEnd;

					return result;
				}
				useOutput = result;
			}

			if(tls10 || useOutput == null)
				SsliteCrypto.md5Update(md5Context, buffer, bufferStart, msgLen, useOutput, macOffset);
			SsliteCrypto.sha1Update(sha1Context, buffer, bufferStart, msgLen, useOutput, shaOffset);
			if(useOutput != null)
				return result;
			bufferStart += msgLen;
		}
	}

	/**
	 * Drops all per-handshake material, so the transcript, running hashes, randoms and key arrays
	 * start fresh for the next negotiation.
	 */
	final void reset() {
		randoms[0] = null;
		randoms[1] = null;
		buffer = null;
		bufferEnd = 0;
		bufferStart = 0;
		writeKeys[1] = null;
		ivs[1] = null;
		implicitIvs[1] = null;
		md5Context = null;
		sha1Context = null;
		writeKeys[0] = null;
		ivs[0] = null;
		implicitIvs[0] = null;
		finishedSent = false;
		hmacMd5Inner = null;
		hmacMd5Outer = null;
	}

	final void generateRandom() {
		// The first 4 bytes of this side's random hold the current time in whole seconds, and the
		// other 28 come from the random pool.
		int timestamp = (int)(System.currentTimeMillis() / 1000L);
		randoms[role] = new byte[32];
		SsliteCrypto.writeIntBE(timestamp, randoms[role], 0);
		SsliteCrypto.nextPoolBytes(randoms[role], 4, 28);
	}

	final void setRandom(byte[] src, int offset, int length) {
		// Only the last 32 bytes of a longer value are kept, and a shorter value is right-aligned
		// after leading zeros: length 40 at offset 10 becomes offset 18, and 16 bytes fill
		// positions 16 to 31.
		if(length > 32) {
			offset += length - 32;
			length = 32;
		}

		randoms[role ^ 1] = new byte[32];
		System.arraycopy(src, offset, randoms[role ^ 1], 32 - length, length);
	}

	/**
	 * Returns outputLen derived bytes after offset leading bytes left zero; sendChangeCipherSpec
	 * uses those 4 bytes for the handshake header.
	 */
	final byte[] prfExpand(byte[] secret, int labelIdx, byte[] seed1, byte[] seed2, int outputLen, int offset) {
		if(hmacMd5Inner == null)
			hmacMd5Inner = new int[86];
		if(hmacMd5Outer == null)
			hmacMd5Outer = new int[86];

		int totalLen = outputLen + offset;
		byte[] result = new byte[totalLen];

		if(protocolVersion == 768) {
			// SSL 3.0 needs ceil(totalLen / 16) rounds, and round n is prefixed by n + 1 copies of
			// one letter, so padLen bytes are reserved in front of the secret: totalLen 104 gives
			// 7 rounds and a longest prefix of 7 letters. This path ignores labelIdx and reads 32
			// bytes from each seed.
			int padLen = (totalLen + 15) / 16;
			byte[] digest = new byte[secret.length + 20];
			int seedLen = padLen + secret.length + 64;
			byte[] seed = new byte[seedLen];
			System.arraycopy(secret, 0, seed, padLen, secret.length);
			System.arraycopy(secret, 0, digest, 0, secret.length);
			System.arraycopy(seed1, 0, seed, padLen + secret.length, 32);
			System.arraycopy(seed2, 0, seed, padLen + secret.length + 32, 32);
			SsliteCrypto.sha1Init(hmacMd5Inner);
			SsliteCrypto.md5Init(hmacMd5Outer);

			// SSL 3.0 expansion: each block is prefixed with "A", "BB", "CCC", ...
			for(int tag = 0; ; tag++) {
				for(int i = 0; i <= tag; i++)
					seed[padLen - 1 - i] = (byte)('A' + tag);

				int start = padLen - 1 - tag;
				// Each round is SHA-1(prefix, secret, seed1, seed2), then MD5(secret, that SHA-1
				// digest), which yields 16 output bytes.
				SsliteCrypto.sha1Update(hmacMd5Inner, seed, start, seedLen - start, digest, secret.length);
				SsliteCrypto.md5Update(hmacMd5Outer, digest, 0, secret.length + 20, digest, secret.length);

				for(int i = 0; i < 16; i++) {
					result[offset] = digest[secret.length + i];
					if(++offset == totalLen)
						return result;
				}
			}
		}

		// The secret is split into two halves of ceil(length / 2) bytes, the second starting at
		// length - half, so an odd-length secret shares its middle byte; 48 bytes give halves at 0
		// and 24.
		int secretHalf = (secret == null) ? -1 : (secret.length + 1) / 2;
		int blockLen = offset;
		byte[] labelBytes = PRF_LABELS[labelIdx];
		int pos = labelBytes.length;
		// tmp holds the 64-byte pad block, then the label and seed at 64, plus 20 spare bytes
		// where an A(i) value can sit in front of them; without seeds the 36-byte transcript
		// digest from computeRecordMac is the seed, hence 120.
		byte[] tmp = new byte[pos + (seed1 != null ? seed1.length + seed2.length + 84 : 120)];
		byte[] hmacState = new byte[84];
		int hmacInputLen = tmp.length - 84;

		System.arraycopy(labelBytes, 0, tmp, 64, pos);
		pos += 64;

		if(seed1 != null) {
			System.arraycopy(seed1, 0, tmp, pos, seed1.length);
			System.arraycopy(seed2, 0, tmp, pos + seed1.length, seed2.length);
		} else {
			computeRecordMac(null, tmp, pos, true);
		}

		// TLS 1.0 PRF: P_MD5 over the first half of the secret, then P_SHA1 over the second half xored in
		int secretOffset = 0;
		// Each pass primes the inner and outer hash with the key half XORed with 0x36 and 0x5c; a
		// null secret leaves plain pads, so the key is empty.
		nextHash:
		while(true) {
			System.arraycopy(INNER_PAD, 0, tmp, 0, 64);
			System.arraycopy(OUTER_PAD, 0, hmacState, 0, 64);

			if(secret != null) {
				int i = 0;
				do {
					tmp[i] = (byte)(0x36 ^ secret[i + secretOffset]);
					hmacState[i] = (byte)(0x5c ^ secret[i + secretOffset]);
				} while(++i < secretHalf);
			}

			if(secretOffset == 0) {
				SsliteCrypto.md5Update(SsliteCrypto.md5Init(hmacMd5Inner), tmp, 0, 64, null, 0);
				SsliteCrypto.md5Update(SsliteCrypto.md5Init(hmacMd5Outer), hmacState, 0, 64, null, 0);
			} else {
				SsliteCrypto.sha1Update(SsliteCrypto.sha1Init(hmacMd5Inner), tmp, 0, 64, null, 0);
				SsliteCrypto.sha1Update(SsliteCrypto.sha1Init(hmacMd5Outer), hmacState, 0, 64, null, 0);
			}

			int digestSize = hmacInputLen;
			while(true) {
				if(secretOffset == 0) {
					SsliteCrypto.md5Update(hmacMd5Inner, tmp, 64, digestSize, hmacState, 64);
					// On the first block the seed is moved up by one digest length, so A(i) can be
					// written in front of it and HMAC(A(i), seed) covers one contiguous run.
					if(blockLen == offset) {
						System.arraycopy(tmp, 64, tmp, 80, hmacInputLen);
						digestSize = 16;
					}
					SsliteCrypto.md5Update(hmacMd5Outer, hmacState, 64, 16, tmp, 64);
					SsliteCrypto.md5Update(hmacMd5Inner, tmp, 64, hmacInputLen + 16, hmacState, 64);
					SsliteCrypto.md5Update(hmacMd5Outer, hmacState, 64, 16, hmacState, 64);

					int i = 0;
					do {
						result[blockLen] = hmacState[i + 64];
						if(++blockLen == totalLen) {
							blockLen = offset;
							// Switching to the SHA-1 pass resets the output position and moves the
							// seed back to 64; -1 for a null secret still differs from 0, so the
							// SHA-1 pass runs.
							secretOffset = secret != null ? secret.length - secretHalf : -1;
							System.arraycopy(tmp, 80, tmp, 64, hmacInputLen);
							continue nextHash;
						}
					} while(++i < 16);
					continue;
				}
				SsliteCrypto.sha1Update(hmacMd5Inner, tmp, 64, digestSize, hmacState, 64);
				if(blockLen == offset) {
					System.arraycopy(tmp, 64, tmp, 84, hmacInputLen);
					digestSize = 20;
				}
				SsliteCrypto.sha1Update(hmacMd5Outer, hmacState, 64, 20, tmp, 64);
				SsliteCrypto.sha1Update(hmacMd5Inner, tmp, 64, hmacInputLen + 20, hmacState, 64);
				SsliteCrypto.sha1Update(hmacMd5Outer, hmacState, 64, 20, hmacState, 64);

				int i = 0;
				do {
					// SHA-1 blocks are XORed over the MD5 output already in result, and the method
					// returns once the last byte is done.
					result[blockLen] ^= hmacState[i + 64];
					if(++blockLen == totalLen)
						return result;
				} while(++i < 20);
			}
		}
	}

	/**
	 * Hashes randoms[0], randoms[1] and the label: the 16-byte MD5 digest goes to output at
	 * dataLen when withRandom is set, and the SHA-1 digest follows it.
	 */
	final byte[] computeVerifyData(byte[] label, int labelOffset, int labelLen, byte[] output, int dataLen, boolean withRandom) {
		int offset = withRandom ? 16 : 0;
		if(output == null)
			output = new byte[dataLen + offset + 20];

		byte[] tempBuf = new byte[64 + labelLen];
		System.arraycopy(randoms[0], 0, tempBuf, 0, 32);
		System.arraycopy(randoms[1], 0, tempBuf, 32, 32);
		System.arraycopy(label, labelOffset, tempBuf, 64, labelLen);

		if(hmacMd5Inner == null)
			hmacMd5Inner = new int[86];

		if(withRandom) {
			int[] innerCtx = SsliteCrypto.md5Init(hmacMd5Inner);
			SsliteCrypto.md5Update(innerCtx, tempBuf, 0, tempBuf.length, output, dataLen);
		}

		int[] innerCtx = SsliteCrypto.sha1Init(hmacMd5Inner);
		SsliteCrypto.sha1Update(innerCtx, tempBuf, 0, tempBuf.length, output, dataLen + offset);

		return output;
	}

	/**
	 * Splits the key block into two MAC secrets, two cipher keys and, for cipher kinds above 0x10,
	 * two 8-byte IVs. For example, MAC nibble 1 and kind 0x30 without flags give sizes 16, 8 and
	 * 8, so ivPos is 48 and the block is 64 bytes.
	 */
	final void deriveKeyBlock() {
		int cipherData = suiteInfo(session.cipherSuite);
		boolean needsIv = (cipherData & 0x6000) != 0;
		int macSize = (cipherData & 0x0F) == 1 ? 16 : 20;
		int cipherType = cipherData & 0xF0;
		int keySize;
		int ivSize;

		if(cipherType == 0x50) {
			keySize = 24;
			ivSize = 24;
		} else if(cipherType == 0x30) {
			keySize = (cipherData & 0x2000) != 0 ? 5 : 8;
			ivSize = 8;
		} else if(cipherType != 0) {
			keySize = needsIv ? ((cipherData & 0x4000) == 0 ? 5 : 7) : 16;
			ivSize = 16;
		} else {
			keySize = 0;
			ivSize = 0;
		}

		int implicitIvSize = (cipherType > 0x10) ? 8 : 0;
		int ivPos = 2 * (macSize + keySize);
		int keyBlockLen = ivPos + 2 * implicitIvSize;

		byte[] ivSource;
		// Seeds go in the order randoms[1], randoms[0], the reverse of the Finished and IV
		// expansions.
		byte[] keyBlock = ivSource = prfExpand(session.masterSecret, 5, randoms[1], randoms[0], keyBlockLen, 0);
		int pos = 0;

		for(int i = 0; i < 2; i++) {
			writeKeys[i] = new byte[macSize];
			System.arraycopy(keyBlock, pos, writeKeys[i], 0, macSize);
			pos += macSize;
		}

		if(keySize != 0) {
			byte[] tempKey = needsIv ? new byte[keySize + (protocolVersion == 769 ? 0 : 64)] : null;

			for(int i = 0; i < 2; i++) {
				ivs[i] = new byte[ivSize];

				// ivs[i] ends up holding the cipher key, either copied directly or, when a flag in
				// 0x6000 is set, derived from the short key read into tempKey.
				byte[] targetIv = needsIv ? tempKey : ivs[i];
				System.arraycopy(keyBlock, pos, targetIv, 0, keySize);
				pos += keySize;

				if(needsIv) {
					if(protocolVersion == 769) {
						ivs[i] = prfExpand(tempKey, i + 2, randoms[0], randoms[1], ivSize, 0);
					} else {
						System.arraycopy(randoms[i], 0, tempKey, keySize, 32);
						System.arraycopy(randoms[i ^ 1], 0, tempKey, keySize + 32, 32);

						int[] tmpCtx = SsliteCrypto.md5Init(hmacMd5Inner);
						// The MD5 digest is written over the first 16 bytes of keyBlock; the MAC
						// secrets were already copied out and pos is at least 32, so no unread key
						// bytes are touched.
						SsliteCrypto.md5Update(tmpCtx, tempKey, 0, tempKey.length, keyBlock, 0);
						System.arraycopy(keyBlock, 0, ivs[i], 0, ivSize);
					}
				}

				if(implicitIvSize != 0) {
					if(needsIv) {
						if(protocolVersion == 769) {
							if(i == 0) {
								// Under TLS 1.0 the IVs for both sides come from a single
								// expansion with an empty secret, made once and read from offset
								// 0.
								ivSource = prfExpand(null, 6, randoms[0], randoms[1], 2 * implicitIvSize, 0);
								ivPos = 0;
							}
						} else {
							int[] tmpCtx = SsliteCrypto.md5Init(hmacMd5Inner);
							SsliteCrypto.md5Update(tmpCtx, tempKey, keySize, 64, ivSource, 0);
							ivPos = 0;
						}
					}

					implicitIvs[i] = new byte[implicitIvSize];
					System.arraycopy(ivSource, ivPos, implicitIvs[i], 0, implicitIvSize);
					ivPos += implicitIvSize;
				}
			}
		}
	}

	/**
	 * Handles the first incoming message outside normal handshake framing: only a zero from
	 * writeRecord keeps the connection, and any other outcome, including a call outside
	 * CONN_INITIAL, ends it.
	 */
	final synchronized int processRecord(byte[] data, int offset, int length) {
		if(connState == CONN_CLOSED)
			return -1;

		int recordResult = 10;
		try {
			if(role != 0 && connState == CONN_INITIAL && (recordResult = writeRecord(data, data[offset], offset, length, 0)) == 0)
				return 0;
		} catch(Throwable t) {
			recordResult = 47;
		}

		if(role == 0 && params.ssl2Enabled) {
			recordResult = -1;
			if(connState == CONN_INITIAL) {
				if(data[offset] == 0) {
					// SSL 2.0 error message with a two-byte error code
					int errorCode = ((data[offset + 1] & 0xff) << 8 | data[offset + 2] & 0xff) / 2 + 40;
					failure = new SslException(2, errorCode, null);
				} else if((recordResult = writeRecord(data, data[offset], offset, length, 0)) == 0) {
					return 0;
				}
			}

			// sendRecordHeader with version 2 always returns -1, so this path sends no alert
			// below.
			if(recordResult > 0)
				recordResult = sendRecordHeader(2, recordResult);
		}

		if(recordResult > 0)
			sendAlert(2, recordResult);
		cleanup(false);
		return -1;
	}

	/**
	 * Reassembles change cipher spec (1 byte), alert (2 bytes) and handshake (4-byte header plus a
	 * 24-bit length) messages across calls. It returns contentType while a message is incomplete,
	 * 0 once the input is used up, and -2 after a close alert. A 304-byte handshake message
	 * arriving as 100 bytes is copied into pendingRecord, and 22 is returned until the other 204
	 * bytes arrive.
	 */
	final synchronized int processHandshake(int contentType, byte[] data, int offset, int length) {
		int result = -1;

		try {
			while(true) {
				if(length <= 0)
					return 0;

				int start;
				if(pendingRecord == null) {
					// A message complete in this call is used in place, and pendingRecord only
					// marks that one is in progress.
					pendingRecord = data;
					if(contentType == 20)
						recordLength = 1;
					else if(contentType == 21)
						recordLength = 2;
					else if(contentType == 22) {
						recordLength = 4;
						if(length >= 4)
							recordLength += SsliteCrypto.readUnsignedBE(data, offset + 1, 3);
					}

					if(recordLength > length) {
						pendingRecord = new byte[recordLength];
						System.arraycopy(data, offset, pendingRecord, 0, length);
						recordReceived = length;
						return contentType;
					}
					start = offset;
					length -= recordLength;
					offset += recordLength;
				} else {
					// Fewer than 4 handshake bytes came before, so the header is completed first
					// and the buffer is reallocated to the full message length.
					if(contentType == 22 && recordReceived < 4) {
						int copyLen = 4 - recordReceived;
						if(copyLen > length)
							copyLen = length;
						System.arraycopy(data, offset, pendingRecord, recordReceived, copyLen);
						recordReceived += copyLen;
						if(recordReceived < 4)
							return contentType;
						length -= copyLen;
						offset += copyLen;
						recordLength += SsliteCrypto.readUnsignedBE(pendingRecord, 1, 3);

						byte[] newBuf = new byte[recordLength];
						System.arraycopy(pendingRecord, 0, newBuf, 0, recordReceived);
						pendingRecord = newBuf;
					}

					int copyLen = recordLength - recordReceived;
					if(copyLen > length)
						copyLen = length;
					System.arraycopy(data, offset, pendingRecord, recordReceived, copyLen);
					recordReceived += copyLen;
					if(recordReceived < recordLength)
						return contentType;
					length -= copyLen;
					offset += copyLen;
					start = 0;
				}
				data = pendingRecord;
				pendingRecord = null;

				if(connState == 3)
					return -1;

				if(contentType == 22) {
					// Complete handshake messages go to writeRecord with padding 3; 0 means
					// continue with the next message in the data.
					if(connState != 2 && (result = writeRecord(data, data[start], start, recordLength, 3)) == 0)
						continue;
					break;
				}
				if(contentType == 20) {
					if(connState != 2) {
						if(data[start] == 1) {
							if((1 & pendingFlags) != 0) {
								int peerIdx = role ^ 1;
								// Accepting the change cipher spec switches input to the peer's
								// keys, with index role ^ 1.
								inputLayer.initCipher(writeKeys[peerIdx], ivs[peerIdx], implicitIvs[peerIdx]);
								pendingFlags = 16;
								continue;
							}
							result = 10;
						} else {
							result = 47;
						}
					}
					break;
				}
				if(contentType != 21)
					break;

				byte alertLevel;
				if((alertLevel = data[start]) >= 1 && alertLevel <= 2) {
					byte alertDesc;
					if((alertDesc = data[start + 1]) == 0) {
						// A warning close alert is answered with this side's own close unless
						// closing is already under way, and the connection ends cleanly.
						if(alertLevel == 1 && connState != 2)
							sendAlert(1, 0);
						cleanup(true);
						return -2;
					}
					if(connState == 2)
						break;
					if(alertLevel == 1) {
						if(protocolVersion == 769) {
							if(alertDesc == 90)
								continue;
							// This path returns 40 directly, without sending an alert or calling
							// cleanup.
							if(alertDesc == 100)
								return 40;
						}
						// Warning codes 42 to 46, and also 41 under SSL 3.0 when role is 1, go to
						// negotiateVersion; other warnings end with 47.
						if(alertDesc >= 42 - (protocolVersion == 768 ? role : 0) && alertDesc <= 46) {
							if((result = negotiateVersion(alertLevel, alertDesc)) == 0)
								continue;
						} else {
							result = 47;
						}
					} else {
						if(failure == null)
							failure = new SslException(2, alertDesc, null);
					}
					break;
				}
				result = 47;
				break;
			}
		} catch(Throwable t) {
			result = 47;
		}

		// A positive result becomes a fatal alert, and every path that reaches here ends in an
		// unclean cleanup.
		if(result > 0) {
			sendAlert(2, result);
			result = -1;
		}
		cleanup(false);
		return result;
	}

	final synchronized int fail(int errorCode, Exception cause) {
		if(connState == 3)
			return -1;

		if(connState != 2) {
			// Code -2 on an open connection is an orderly end; a positive code becomes a fatal
			// alert, or with protocolVersion 512 only a recorded SslException, since sendAlert
			// sends nothing there.
			if(errorCode == -2) {
				if(connState == CONN_OPEN) {
					cleanup(true);
					return -2;
				}
			} else if(errorCode > 0) {
				if(protocolVersion == 512)
					failure = new SslException(1, errorCode, null);
				else
					sendAlert(2, errorCode);
			}
		}

		if(failure == null)
			failure = cause;
		cleanup(false);
		return -1;
	}

	abstract int negotiateVersion(int major, int minor);
	abstract int writeRecord(byte[] data, byte contentType, int offset, int length, int paddingSize);
	abstract int startNegotiation(HandshakeConfig params);

	/**
	 * The message is a 4-byte header and a 3-byte list length followed by certificates, each with
	 * a 3-byte length; the list length must equal the message length minus 7, or 47 is returned.
	 */
	final int processCertificate(byte[] data, int offset, int length) {
		length -= 7;
		if(length < 0 || SsliteCrypto.readUnsignedBE(data, offset + 4, 3) != length)
			return 47;
		// With protocolVersion 769 and role != 0, an empty list is accepted only when
		// params.canRetry agrees; otherwise 40 is returned.
		if(length == 0 && protocolVersion == 769 && role != 0) {
			try {
				if(params.canRetry(peerContext))
					return 0;
			} catch(Exception e) {
				failure = e;
			}
			return 40;
		}

		Certificate2 firstCert = null;
		Certificate2 lastCert = null;
		int pos = offset + 7;

		while(true) {
			if(length < 3)
				return 47;

			int certLen;
			try {
				certLen = SsliteCrypto.readUnsignedBE(data, pos, 3);
				pos += 3;
				if(certLen <= 0 || (length -= 3) < certLen)
					break;
				byte[] certData = new byte[certLen];
				System.arraycopy(data, pos, certData, 0, certLen);
				Certificate2 current = new Certificate2(certData, null);
				// Each certificate after the first is checked against the one before it, and the
				// first is stored as the peer certificate once params.verifyChain accepts the
				// chain.
				if(firstCert == null)
					firstCert = current;
				else
					current.validateChain(lastCert, true);
				lastCert = current;
				pos += certLen;
				certLen = length - certLen;
				if(certLen != 0) {
					length = certLen;
					continue;
				}
				if(params.verifyChain(peerContext, firstCert, role != 0)) {
					session.peerCertificate = firstCert;
					return 0;
				}

				if(protocolVersion == 769)
					return 48;
				return 46;
			} catch(StoreException e) {
				failure = e;
				// Store failure reasons map to alert codes: 12 or 13 give 45, 25 gives 44, 11
				// gives 43 and anything else 42.
				if(e.reason == 12 || e.reason == 13)
					return 45;
				else if(e.reason == 25)
					return 44;
				else if(e.reason == 11)
					return 43;
				else
					return 42;
			} catch(Exception e) {
				failure = e;
				return 42;
			}
		}
		return 47;
	}

	final int processFinished(byte[] data, int offset, int length) {
		length -= 4;
		byte[] verifyData;
		if(protocolVersion == 769) {
			if(length != 12)
				return 50;
			// The expected value uses the peer's index and is computed before the received message
			// enters the transcript, because the peer's Finished covers only what came before it.
			verifyData = prfExpand(session.masterSecret, role ^ 1, null, null, 12, 0);
		} else {
			if(length != 36)
				return 47;
			verifyData = computeRecordMac(FINISHED_SENDERS[role ^ 1], null, 0, true);
		}

		int p = offset + 4;
		int q = 0;
		int remaining = length;

		// Stops at the first differing byte, which leaves remaining non-negative.
		while((--remaining >= 0) && (data[p++] == verifyData[q++]))
			;

		if(remaining >= 0 && 0 == 0)
			return protocolVersion == 769 ? 51 : 40;

		// If this side has not sent its Finished yet, the peer's Finished is added to the
		// transcript before this side's change cipher spec and Finished are sent.
		if(!finishedSent) {
			appendBuffer(data, offset, length + 4);
			if(sendChangeCipherSpec(false) != 0)
				return -1;
		}

		try {
			if(!params.checkSessionId(peerContext, pendingSession = session, session.masterSecret))
				return 40;
		} catch(Exception e) {
			failure = e;
			return 40;
		}

		connState = 1;
		outputLayer.startTimeout(0L);
		inputLayer.startTimeout(params.timeouts[0]);

		// Wakes the doHandshake thread and then waits until it calls notifyAll in return.
		if(!blocking && waitingForPeer) {
			notifyAll();
			waitingForPeer = false;
			try {
				wait();
			} catch(InterruptedException e) {}
		}

		return 0;
	}

	/**
	 * The first argument is the alert level, where 2 is fatal; the result is -1 for a fatal alert
	 * or a failed send and 0 otherwise, and a failed close alert with code 0 is ignored.
	 */
	final int sendAlert(int version, int alertCode) {
		if(protocolVersion == 512)
			return -1;

		alertBuf[0] = (byte)version;
		if(alertBuf[0] == 2 && !(failure instanceof SslException))
			failure = new SslException(1, alertCode, failure);
		alertBuf[1] = (byte)alertCode;

		try {
			outputLayer.writeRecord(21, alertBuf, 0, 2, 2);
		} catch(Exception e) {
			if(alertCode != 0) {
				if(failure == null)
					failure = e;
				return -1;
			}
		}

		return version == 2 ? -1 : 0;
	}

	final int sendHandshake(int type, byte[] buf, int offset, int length, boolean bufferIt) {
		// Fills the 4-byte header at offset with the type and a 24-bit length, so callers must
		// leave that room: length 300 becomes 00 01 2C. Interrupted writes are retried until one
		// succeeds or another IOException occurs.
		buf[offset] = (byte)type;
		int p = offset + 1;

		for(int i = 3; --i >= 0;) {
			buf[p++] = (byte)(length >>> (i * 8));
		}

		do {
			try {
				outputLayer.writeRecord(22, buf, offset, length + 4, bufferIt ? 2 : 0);
				return 0;
			} catch(InterruptedIOException e) {
			} catch(IOException e) {
				if(failure == null)
					failure = e;
				return -1;
			}
		} while(true);
	}

	final int sendChangeCipherSpec(boolean hashIt) {
		alertBuf[0] = 1;
		try {
			outputLayer.writeRecord(20, alertBuf, 0, 1, 2);
		} catch(Exception e) {
			if(failure == null)
				failure = e;
			return -1;
		}
		// The output cipher switches right after the change cipher spec is written, so the
		// Finished that follows goes out under the new keys.
		outputLayer.initCipher(writeKeys[role], ivs[role], implicitIvs[role]);

		// Both forms leave 4 leading bytes for sendHandshake to fill: 4 + 12 bytes from prfExpand,
		// or 4 + 36 from computeRecordMac.
		byte[] finished = (protocolVersion == 769) ? prfExpand(session.masterSecret, role, null, null, 12, 4) : computeRecordMac(FINISHED_SENDERS[role], null, 4, true);
		if(sendHandshake(20, finished, 0, (protocolVersion == 769) ? 12 : 36, true) != 0)
			return -1;
		else {
			// hashIt adds this side's Finished to the transcript, which the peer's later Finished
			// must cover.
			if(hashIt)
				appendBuffer(finished, 0, finished.length);
			finishedSent = true;
			return 0;
		}
	}

	/**
	 * Builds the Certificate message inside the transcript buffer, so it is hashed and sent from
	 * the same bytes. The chain is walked through issuer links until totalLength bytes are filled,
	 * each certificate with a 3-byte length: certificates of 1000 and 800 bytes give 1806, a
	 * 1809-byte body and 1813 reserved bytes.
	 */
	final int sendCertificates() {
		Certificate2 cert = session.localCertificate;
		try {
			int totalLen = cert.totalLength();
			int oldEnd = appendBuffer(null, 0, 7 + totalLen);

			byte[] buf = buffer;
			int p = oldEnd + 4;
			for(int q = 3; --q >= 0;)
				buf[p++] = (byte)(totalLen >>> (q * 8));

			int i = oldEnd + 7;
			int limit = i + totalLen;
			int certLen;
			do {
				certLen = cert.encoded.length;

				p = i;
				for(int q = 3; --q >= 0;)
					buf[p++] = (byte)(certLen >>> (q * 8));

				System.arraycopy(cert.encoded, 0, buf, i + 3, certLen);
				cert = cert.issuer;
			} while((i += 3 + certLen) < limit);

			return sendHandshake(11, buf, oldEnd, totalLen + 3, false);
		} catch(Throwable t) {
			return -1;
		}
	}

	/**
	 * Phase one, under this monitor, sends the close or fatal alert and enters CONN_CLOSING. Phase
	 * two takes the inputLayer lock and then this monitor, and waits in 3-second rounds for the
	 * peer's close alert while sendClose is set.
	 */
	void close() throws IOException {
		boolean graceful = true;
		synchronized(this) {
			if(connState == CONN_OPEN) {
				sendAlert(1, 0);
			} else if(connState == CONN_INITIAL) {
				graceful = false;
				sendAlert(2, 0);
			} else if(connState == CONN_CLOSED) {
				// A repeat close after a clean end only marks closeStatus -1.
				if(closeStatus == 0 && failure == null)
					closeStatus = -1;
				return;
			}

			if(connState != CONN_CLOSING) {
				connState = CONN_CLOSING;
				if(!blocking)
					notifyAll();
				// nonBlocking is set before this monitor is released and cleared once the
				// inputLayer lock is held.
				inputLayer.nonBlocking = true;
				outputLayer.detachOutput();
			}
		}

		synchronized(inputLayer) {
			synchronized(this) {
				inputLayer.nonBlocking = false;
				while(connState == CONN_CLOSING && sendClose && closeStatus == 0) {
					try {
						if(blocking) {
							socket.setSoTimeout(3000);
							closeStatus = inputLayer.readRecord(3000);
							// -2 from readRecord reports the peer's close alert, which counts as a
							// clean end.
							if(closeStatus == -2) {
								closeStatus = 0;
								break;
							}
						} else {
							wait(3000L);
						}
					} catch(InterruptedException e) {
						break;
					}
				}
				inputLayer.close();
				if(connState != CONN_CLOSED)
					cleanup(graceful);
				// Any non-zero status raises an IOException; otherwise -1 makes later calls return
				// early.
				if(closeStatus != 0)
					throw new IOException();
				closeStatus = -1;
			}
		}
	}

	synchronized RecordOutputStream getOutputStream() throws IOException {
		if(connState == CONN_CLOSED)
			throw new IOException();
		return outputLayer.getOutputStream();
	}

	synchronized RecordInputStream getInputStream() throws IOException {
		if(connState == CONN_CLOSED)
			throw new IOException();
		return inputLayer.getInputStream();
	}

	/**
	 * Interrupted writes are retried until they succeed or another IOException occurs, which is
	 * recorded as the failure if none is set yet.
	 */
	final int writeData(byte[] data, int offset, int length, boolean append) {
		do {
			try {
				outputLayer.writeChunks(data, offset, length, append ? 2 : 0);
				return 0;
			} catch(InterruptedIOException e) {
			} catch(IOException e) {
				if(failure == null)
					failure = e;
				return -1;
			}
		} while(true);
	}

	/**
	 * Sends a 5-byte header with only bytes 3 and 4 set, carrying the 16-bit value; for version 2
	 * it first records an SslException coded value / 2 + 40, so 47 gives 63, and it returns -1.
	 */
	final int sendRecordHeader(int version, int plaintextLen) {
		if(version == 2 && !(failure instanceof SslException)) {
			failure = new SslException(1, plaintextLen / 2 + 40, failure);
		}

		byte[] headerBuf = new byte[5];
		headerBuf[3] = (byte)(plaintextLen >>> 8);
		headerBuf[4] = (byte)plaintextLen;

		try {
			outputLayer.writeChunks(headerBuf, 0, 5, 2);
		} catch(Exception e) {
			if(failure == null)
				failure = e;
			return -1;
		}
		return version == 2 ? -1 : 0;
	}

	private static String decode(String value) {
        char[] chars = value.toCharArray();
        int length = chars.length;

        int i = 0;
        do {
            // Reverses a per-position XOR whose key value is picked by the index modulo 5.
            chars[i] = (char)(chars[i] ^ (((i % 5) != 0) ? ((i % 5) != 1) ? ((i % 5) != 2) ? ((i % 5) != 3) ? 77 : 112 : 91 : 17 : 109));
        } while(++i < length);
        return new String(chars);
	}

	static {
        // These are the fixed HMAC and SSL 3.0 pad bytes used by prfExpand and computeRecordMac.
        for(int i = 0; i < 64; i++) {
            INNER_PAD[i] = (byte)54;
            OUTER_PAD[i] = (byte)92;
        }
	}
}
