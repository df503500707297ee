/*
 * Reads and writes a password-protected key store in two encodings. One is a DER container whose
 * content is covered by an iterated SHA-1 HMAC and may be encrypted with RC4, DES or RC2. The
 * other is a compact length-prefixed binary form that can be RC4-encrypted and sealed with an
 * MD5-based MAC. loadKey chooses the decoder from the first byte. It gathers parsed items as
 * triples (object, name, key id) and files them into the inherited objects and slots through put
 * and addObject. encryptKey and serializeKey write the two forms back, and each retries with a
 * doubled buffer when an index runs out of range. Loading records the cipher choices and the
 * highest iteration count in primaryFlags, secondaryFlags and iterationCount, and writing reuses
 * them.
 */
package com.ibm.sslite;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

// Key store read from and written to a DER-encoded, MAC-protected container or a compact binary form
public class EncryptedKeyStore extends ObjectStore{
	/**
	 * Table of encoded identifier fragments; code compares and copies fixed slices of it at
	 * offsets 0, 2, 11, 22, 32, 42 and 53, and supplies the final distinguishing byte (bag type,
	 * attribute type, algorithm) itself.
	 */
	private static final byte asnTemplate[] = SsliteCrypto.unpackBytes(xorDecode(""));
	// Set while a failed load is retried; derived blocks after the first then skip the iterations
	private boolean bypass = false;
	/**
	 * Set when a load only succeeded on the retry with bypass set; cleared at the start of every
	 * DER load.
	 */
	public boolean fallbackUsed = false;
	/**
	 * NO_FLAG at either level means the writer emits that level unencrypted: plain content for
	 * primaryFlags, plain key bags (type 1) for secondaryFlags.
	 */
	public static final int NO_FLAG = -1, FLAG_ZERO = 0,
		FLAG_TWO = 2, FLAG_FOUR = 4, FLAG_ONE = 1;
	/**
	 * Algorithm numbers 0..5 as used by cryptBlock: 0 and 1 select RC4 with a 16- or 5-byte key, 2
	 * and 3 select DES with a 24- or 16-byte key, 4 and 5 select RC2 with a 16- or 5-byte key;
	 * primaryFlags encrypts the whole content, secondaryFlags each private key.
	 */
	public int primaryFlags = 5,
		secondaryFlags = FLAG_TWO;
	/**
	 * Used for key derivation and the MAC when writing; a DER load starts it at 1 and raises it to
	 * the largest count found.
	 */
	public int iterationCount = 2000;

	// Converts the string to UTF-16BE bytes followed by a two-byte zero terminator
	private static final byte[] toUtf16Bytes(String param) {
		// The new array is zero-filled, so the two extra bytes form the terminator; "ab" becomes
		// 00 61 00 62 00 00.
		byte temp[] = new byte[param.length() * 2 + 2];
		for(int i = 0, j = 0, k = param.length(); i < k; i++) {
			int ch = param.charAt(i);
			temp[j++] = (byte) (ch >> 8);
			temp[j++] = (byte) ch;
		}
		return temp;
	}

	// Reads an OCTET STRING header; a constructed indefinite-length value is flattened in place.
	// output[1] receives the content start, output[0] the content end; returns the offset after the value.
	private static final int findContentOffset(byte[] param, int offset, int output[]) {
		int position;
		// Bit 32 of the tag marks a constructed value and a length byte of -128 (0x80) marks
		// indefinite length; the contents of each primitive segment are then copied down to
		// target, overwriting the headers so the segments form one run starting at offset.
		if((param[offset] & 32) != 0 && param[offset + 1] == -128) {
			int target = offset;
			position = offset + 2;
			do {
				// Nested constructed segments are not supported.
				if((param[position] & 32) != 0) {
					throw new StoreException(2);
				}
				int start = SsliteCrypto.readDerLength(param, position, output);
				int length;
				// readDerLength returns the content start and leaves the content end in output[0],
				// which is also where the next segment begins.
				System.arraycopy(param, start, param, target, length = (position = output[0]) - start);
				target += length;
			} while(param[position] != 0);
			// Segments of 3 and 5 bytes leave output = {offset + 8, offset}.
			output[0] = target;
			output[1] = offset;
		} else {
			// Definite length: readDerLength already left the content end in output[0].
			output[1] = SsliteCrypto.readDerLength(param, offset, output);
			position = output[0];
		}
		// Skip end-of-contents markers
		for(; position < param.length - 1 && param[position] == 0; position += 2) {
		}
		// The end-of-contents skip never reads past the second-to-last byte, so a value ending the
		// array returns its length minus one at most.
		return position;
	}

	// Derives key material with iterated SHA-1 from the secret and the salt in merged[offset, offset + length).
	// Purpose 3 additionally computes a SHA-1 HMAC over merged[subOffset, subLength) keyed with the derived bytes.
	private final byte[] deriveKeyMaterial(int desiredSize, int iterations, int purpose,
		byte[] salt, byte merged[], int offset, int length,
		int subOffset, int subLength) {
		// The MAC needs room for the 64-byte padded key followed by the inner digest
		byte result[] = new byte[purpose == 3 ? 84 : desiredSize];
		// temp is laid out as 64 bytes of the purpose value, then merged[offset, offset + length)
		// repeated to a multiple of 64, then salt repeated likewise; callers pass the salt range
		// as merged and the password bytes as salt.
		int saltLength = salt == null ? 0 : salt.length;
		// A 16-byte input fills one 64-byte block by repeating four times; an absent or empty
		// input takes no block, so its fill loop never runs.
		int saltBlocks = (saltLength + 64 - 1) / 64 * 64;
		int dataBlocks = (length + 64 - 1) / 64 * 64;
		byte temp[] = new byte[64 + saltBlocks + dataBlocks];
		// Room for whole 20-byte digests: desiredSize 24 needs two blocks (40 bytes), of which
		// only the first 24 are returned.
		byte temp2[] = new byte[((desiredSize + 20 - 1)/20) * 20];
		int i = 0;
		int end = 64;
		// The purpose byte separates the outputs: 1 for keys, 2 for the 8-byte second value of
		// block ciphers, 3 for the MAC key.
		while(i < end) {
			temp[i++] = (byte) purpose;
		}
		int k = 0;
		end += dataBlocks;
		while(i < end) {
			temp[i++] = merged[offset + k];
			k = (k + 1) % length;
		}
		k = 0;
		end += saltBlocks;
		while(i < end) {
			temp[i++] = salt[k];
			k = (k + 1) % saltLength;
		}
		for(int block = 0; block < desiredSize; block += 20) {
			// First digest of the whole input, written to temp2 at this block's offset.
			SsliteCrypto.sha1Update((int[]) null, temp, 0, temp.length, temp2, block);
			int rounds = iterations;
			// During the retry after a failed load, blocks after the first keep only this first
			// digest.
			if(block > 0 && this.bypass) {
				rounds = 0;
			}
			// The pre-decrement runs iterations - 1 further digests, so the total is iterations; a
			// count of 0 or 1 leaves the single first digest.
			while(--rounds > 0) {
				SsliteCrypto.sha1Update((int[]) null, temp2, block, 20, temp2, block);
			}
			if(block + 20 < desiredSize) {
				// Add the digest plus one to every 64-byte block of the input
				for(int j = temp.length - 64; j >= 64; j -= 64) {
					// Each 64-byte block after the purpose block is replaced by (block + digest
					// repeated to 64 bytes + 1) mod 2^512; the final carry is dropped, and the
					// last output block skips this because nothing follows it.
					int carry = 1;
					int byteIndex = 64 - 1;
					while(byteIndex >= 0) {
						// byteIndex % 20 repeats the digest across the block; position 63 takes
						// digest byte 3.
						int sum = carry + ((temp2[block + byteIndex % 20] & 255) + (temp[j + byteIndex] & 255));
						temp[j + byteIndex--] = (byte) sum;
						carry = sum >>> 8;
					}
				}
			}
		}
		// For purpose 3 the 84-byte result holds the 20 derived bytes followed by zeros, so its
		// first 64 bytes are the zero-padded MAC key.
		System.arraycopy(temp2, 0, result, 0, desiredSize);
		if(purpose == 3) {
			// HMAC: inner pad, inner digest, then outer pad over key and inner digest
			byte key[] = result;
			// XOR with 54 (0x36) forms the inner padded key.
			for(i = 64; --i >= 0;) {
				key[i] ^= 54;
			}
			int innerDigest[] = SsliteCrypto.sha1Init((int[]) null);
			SsliteCrypto.sha1Update(innerDigest, key, 0, 64, null, 0);
			// subLength is an end index, not a count; the inner digest lands in key[64..84), right
			// after the padded key.
			SsliteCrypto.sha1Update(innerDigest, merged, subOffset, subLength - subOffset, key, 64);
			for(i = 64; --i >= 0;) {
				// 54 ^ 106 = 92 (0x5c), so this turns the inner pad into the outer pad in place.
				key[i] ^= 106;
			}
			// Outer digest over padded key and inner digest; the MAC ends up in the first 20 bytes
			// of the result.
			SsliteCrypto.sha1Update((int[]) null, key, 0, key.length, key, 0);
		}
		return result;
	}

	// Encrypts or decrypts buffer[offset, offset + length) in place.
	// Encrypting wraps the data with its algorithm identifier (random salt, iteration count) and returns where that starts;
	// decrypting reads the algorithm identifier at tagOrStart and returns the end of the unpadded data.
	private final int cryptBlock(boolean encrypt, int purpose, byte[] password, int tagOrStart, byte[] buffer, int offset, int length, int lengths[]) {
		int iterations;
		int saltOffset;
		int saltLength;
		int algorithm;
		int position;
		// When encrypting, purpose carries the algorithm number and tagOrStart the tag of the data
		// header; the caller must leave free space below offset, because the padding shifts the
		// data down and the headers are written in front of it.
		if(encrypt) {
			// Block ciphers: move the data down and append the padding
			if(purpose >= 2) {
				int count;
				// Padding is always 1..8 bytes: 13 data bytes get three bytes of 3, 16 bytes get
				// eight bytes of 8.
				int padding = count = 8 - length % 8;
				System.arraycopy(buffer, offset, buffer, offset -= padding, length);
				while(count-- > 0) {
					buffer[offset + length++] = (byte) padding;
				}
			}
			int end;
			// writeDerLength places a header before the given position and returns where it
			// starts, so every later field is written in front of the earlier ones.
			int cursor = end = SsliteCrypto.writeDerLength(buffer, offset, tagOrStart, length, (byte[]) null);
			int value;
			iterations = value = this.iterationCount;
			// The iteration count goes in big-endian, last byte first: 2000 becomes 07 D0.
			do {
				cursor--;
				buffer[cursor] = (byte) value;
			} while((value >>>= 8) != 0);
			// Length byte, then tag 2, forming the INTEGER in front of its value.
			buffer[cursor - 1] = (byte) (end - cursor);
			cursor -= 2;
			buffer[cursor] = 2;
			// 16 random salt bytes
			cursor -= 16;
			saltOffset = cursor;
			saltLength = 16;
			SsliteCrypto.nextPoolBytes(buffer, cursor, 16);
			cursor -= 2;
			// OCTET STRING header of 16 bytes in front of the salt.
			buffer[cursor] = 4;
			buffer[cursor + 1] = 16;
			// SEQUENCE around salt and count, then 12 bytes are set aside for the 11 template
			// bytes and the algorithm byte.
			int header = SsliteCrypto.writeDerLength(buffer, cursor, 48, end - cursor, (byte[]) null);
			header -= 12;
			System.arraycopy(asnTemplate, 42, buffer, header, 11);
			algorithm = purpose;
			// Stored as the algorithm number plus one; algorithm 5 is written as 6, and decryption
			// subtracts one again.
			buffer[header + 11] = (byte) (purpose + 1);
			// Returns the start of the whole algorithm identifier, which callers wrap further.
			position = SsliteCrypto.writeDerLength(buffer, header, 48, end - header, (byte[]) null);
		} else {
			// When decrypting, tagOrStart is the position of the algorithm identifier SEQUENCE.
			int start = SsliteCrypto.readDerLength(buffer, tagOrStart, lengths);
			int templateIndex = 42;
			int dataIndex = start;
			int left = 11;
			while(--left >= 0 && asnTemplate[templateIndex++] == buffer[dataIndex++]) {
			}
			// Rejects a prefix mismatch or an algorithm byte outside 1..6.
			if(left >= 0 || (algorithm = buffer[start + 11] - 1) < 0 || algorithm > 5) {
				throw new StoreException(23);
			}
			// Steps into the parameter SEQUENCE and then its salt OCTET STRING.
			saltOffset = SsliteCrypto.readDerLength(buffer, SsliteCrypto.readDerLength(buffer, start + 12, lengths), lengths);
			saltLength = lengths[0] - saltOffset;
			// The INTEGER after the salt holds the iteration count.
			position = SsliteCrypto.readDerLength(buffer, lengths[0], lengths);
			iterations = SsliteCrypto.readUnsignedBE(buffer, position, lengths[0] - position);
			// Remember the algorithm and iteration count so the store is written back the same way
			if(purpose == 0) {
				this.primaryFlags = algorithm | this.primaryFlags & algorithm & FLAG_ONE;
			} else {
				this.secondaryFlags = algorithm | this.secondaryFlags & algorithm & FLAG_ONE;
			}
			// Keeping the larger value means a rewrite uses at least the strongest count found at
			// either level.
			if(iterations > this.iterationCount) {
				this.iterationCount = iterations;
			}
		}
		byte key2[] = null;
		int keySize;
		// Key sizes per algorithm: 0 takes 16, 1 takes 5, 2 takes 24, 3 takes 16, 4 takes 16 and 5
		// takes 5 bytes, all derived with purpose 1 from the password and the salt.
		byte key1[] = deriveKeyMaterial(keySize = algorithm == 2 ? 24 : algorithm != 1 && algorithm != 5 ? 16 : 5, iterations, 1,
			password, buffer, saltOffset, saltLength, 0, 0);
		// Block ciphers also get an 8-byte value derived with purpose 2, passed next to the key
		// schedule.
		if(algorithm >= 2) {
			key2 = deriveKeyMaterial(8, iterations, 2,
				password, buffer, saltOffset, saltLength, 0, 0);
		}
		if(algorithm == 0 || algorithm == 1) {
			// RC4 is a stream cipher, so the same call encrypts and decrypts and no padding is
			// involved.
			SsliteCrypto.rc4Crypt(SsliteCrypto.rc4KeySchedule(key1, 0, keySize), buffer, offset, length, buffer, offset);
		} else if(algorithm == 2 || algorithm == 3) {
			SsliteCrypto.desCrypt(encrypt, SsliteCrypto.desKeySchedule(encrypt, key1, 0, keySize), key2, buffer, offset, length, buffer, offset);
		} else if(algorithm == 4 || algorithm == 5) {
			// The last argument is the key length in bits: 40 for the 5-byte key, 128 for the
			// 16-byte one.
			SsliteCrypto.rc2Crypt(encrypt, SsliteCrypto.rc2KeySchedule(encrypt, key1, 0, keySize, keySize * 8), key2, buffer, offset, length, buffer, offset);
		} else {
			throw new StoreException(23);
		}
		// Strip and check the padding of decrypted block cipher data
		if(!encrypt) {
			position = offset + length;
			if(algorithm >= 2) {
				int index;
				byte padding;
				// The last byte gives the pad count; data ending in 03 03 03 ends three bytes
				// earlier.
				position -= padding = buffer[index = position - 1];
				do {
					// Each pad byte must equal the count and the count must be 0..8; once every
					// pad byte has been checked, the unpadded end is returned.
					if(--index < position) {
						return position;
					}
				} while(buffer[index] == padding && padding >= 0 && padding <= 8);
				throw new StoreException(2);
			}
		}
		return position;
	}

	// Loads the store; data that is not a DER SEQUENCE is read as the compact binary form
	public synchronized void loadKey(byte[] xmlBytes, String cipherAlgorithm) throws StoreException {
		// Works on a copy because decryption and indefinite-length flattening rewrite the bytes in
		// place; the retry then re-reads the caller's untouched array.
		byte[] output = (byte[]) xmlBytes.clone();
		// A DER container always starts with a SEQUENCE tag (48); anything else goes to the
		// compact form.
		if(output[0] != 48) {
			parseKeyBlob(output, cipherAlgorithm);
			return;
		}
		// items holds one triple per bag: the object, its friendly name and its local key id.
		Object items[] = new Object[30];
		int count = 0;
		int lengths[] = new int[2];
		// Starting from NO_FLAG means a level found unencrypted stays NO_FLAG, so it is written
		// back unencrypted.
		this.primaryFlags = NO_FLAG;
		this.secondaryFlags = NO_FLAG;
		// Start low so cryptBlock raises the count to the largest value found.
		this.iterationCount = 1;
		this.fallbackUsed = false;
		objectCount = 0;
		// A break out of this block, or any exception other than StoreException, ends in
		// StoreException(2) for malformed data.
		parse: {
			try {
				int version;
				// The top SEQUENCE must begin with INTEGER 3 (02 01 03) followed by a SEQUENCE.
				if(output[0] == 48 && output[version = SsliteCrypto.readDerLength(output, 0, lengths)] == 2 &&
					(output[version + 1] == 1 & output[version + 2] == 3) && output[version + 3] == 48) {
					int contentInfo = SsliteCrypto.readDerLength(output, version + 3, lengths);
					int templateIndex = 11;
					int dataIndex = contentInfo;
					int left = 11;
					// Matches the 11-byte content type identifier.
					while(--left >= 0 && asnTemplate[templateIndex++] == output[dataIndex++]) {
					}
					int octets;
					// Then an explicit [0] tag (-96, 0xA0) and an OCTET STRING; masking with 223
					// clears bit 32, so a constructed OCTET STRING (0x24) is also accepted.
					if(left < 0 && output[contentInfo + 11] == -96 &&
						(output[octets = SsliteCrypto.readDerLength(output, contentInfo + 11, lengths)] & 223) == 4) {
						// The content range found here is exactly what the MAC covers; the
						// returned position is the MAC data.
						int macData = findContentOffset(output, octets, lengths);
						int safeStart = lengths[1];
						int safeEnd = lengths[0];
						int digestInfo;
						// MAC data is a SEQUENCE whose first element is the digest info SEQUENCE.
						if(output[macData] == 48 && output[digestInfo = SsliteCrypto.readDerLength(output, macData, lengths)] == 48) {
							int macEnd = lengths[0];
							int algorithm = SsliteCrypto.readDerLength(output, digestInfo, lengths);
							// Compares 7 template bytes with the digest algorithm identifier after
							// its two-byte header.
							int digestTemplate = 2;
							int digestIndex = algorithm + 2;
							int digestLeft = 7;
							while(--digestLeft >= 0 && asnTemplate[digestTemplate++] == output[digestIndex++]) {
							}
							if(digestLeft >= 0) {
								throw new StoreException(23);
							}
							byte algorithmLength;
							// The 20-byte digest OCTET STRING follows the algorithm identifier,
							// and the salt OCTET STRING follows the digest.
							if(output[algorithm] == 48 && output[algorithm + (algorithmLength = output[algorithm + 1]) + 2] == 4 &&
								output[algorithm + algorithmLength + 3] == 20) {
								int digest;
								int saltHeader = (digest = algorithm + algorithmLength + 4) + 20;
								if(output[saltHeader] == 4) {
									int salt = SsliteCrypto.readDerLength(output, saltHeader, lengths);
									int saltLength = lengths[0] - salt;
									int iterations;
									// The iteration count INTEGER is optional and defaults to 1;
									// only a single-byte length is read.
									if(macEnd > lengths[0]) {
										int integer;
										if(output[integer = lengths[0]] != 2) {
											break parse;
										}
										integer += 2;
										iterations = SsliteCrypto.readUnsignedBE(output, integer, output[integer - 1]);
									} else {
										iterations = 1;
									}
									// A null password, like a MAC mismatch, reaches
									// StoreException(3) below, which triggers the one retry.
									if(cipherAlgorithm != null) {
										// Check the MAC with the given password
										int expectedIndex = digest;
										byte unicode[];
										// Derives the MAC with purpose 3 over the content range,
										// keyed by the password's UTF-16 bytes; the same bytes
										// later decrypt content and keys.
										byte encrypted[] = deriveKeyMaterial(20, iterations, 3,
											unicode = toUtf16Bytes(cipherAlgorithm), output, salt, saltLength, safeStart, safeEnd);
										int macIndex = 0;
										int macLeft = 20;
										// Compares the 20 stored digest bytes with the computed
										// MAC.
										while(--macLeft >= 0 && output[expectedIndex++] == encrypted[macIndex++]) {
										}
										if(macLeft < 0) {
											int next;
											// Walks the content infos inside the authenticated
											// SEQUENCE.
											for(int contentStart = SsliteCrypto.readDerLength(output, safeStart, lengths); contentStart < safeEnd; contentStart = next) {
												int content = SsliteCrypto.readDerLength(output, contentStart, lengths);
												int typeTemplate = 11;
												int typeIndex = content;
												int typeLeft = 10;
												while(--typeLeft >= 0 && asnTemplate[typeTemplate++] == output[typeIndex++]) {
												}
												byte contentType;
												// Only content type byte 1 (plain data) or 6
												// (encrypted data) is accepted.
												if(typeLeft >= 0 || (contentType = output[content + 10]) != 1 && contentType != 6) {
													break parse;
												}
												int explicit = SsliteCrypto.readDerLength(output, content + 11, lengths);
												int bagStart;
												int bagsEnd;
												if(contentType == 6) {
													// Encrypted content: version 0, then the encrypted content info
													int encryptedData = SsliteCrypto.readDerLength(output, explicit, lengths);
													// 131328 is 0x020100, the bytes 02 01 00 of an
													// INTEGER 0 version.
													if(SsliteCrypto.readUnsignedBE(output, encryptedData, 3) != 131328) {
														throw new StoreException(23);
													}
													int encryptedInfo = SsliteCrypto.readDerLength(output, encryptedData + 3, lengths);
													int infoTemplate = 11;
													int infoIndex = encryptedInfo;
													int infoLeft = 11;
													while(--infoLeft >= 0 && asnTemplate[infoTemplate++] == output[infoIndex++]) {
													}
													if(infoLeft >= 0) {
														break parse;
													}
													int algorithmStart;
													// The algorithm identifier starts 11 bytes in; the
													// encrypted content after it may use indefinite
													// length and is flattened first.
													SsliteCrypto.readDerLength(output, algorithmStart = encryptedInfo + 11, lengths);
													next = findContentOffset(output, lengths[0], lengths);
													bagStart = lengths[1];
													// Purpose 0 makes cryptBlock record the content
													// algorithm in primaryFlags; the result is the end
													// of the unpadded bags.
													bagsEnd = cryptBlock(false, 0, unicode, algorithmStart, output, bagStart, lengths[0] - bagStart, lengths);
												} else {
													next = findContentOffset(output, explicit, lengths);
													bagStart = lengths[1];
													bagsEnd = lengths[0];
												}
												// A zero length byte means empty content with no
												// bags.
												if(output[bagStart + 1] == 0) {
													bagStart = bagsEnd;
												} else {
													int sequence;
													// Steps inside a SEQUENCE wrapper around the bags
													// when one is present.
													if(output[sequence = SsliteCrypto.readDerLength(output, bagStart, lengths)] == 48) {
														bagStart = sequence;
													}
												}
												while(bagStart < bagsEnd) {
													// Read one bag
													int bag = SsliteCrypto.readDerLength(output, bagStart, lengths);
													int bagEnd = lengths[0];
													// Matches the 12-byte bag identifier; the byte after
													// it is the bag type 1..5.
													int bagTemplate = 53;
													int bagIndex = bag;
													int bagLeft = 12;
													while(--bagLeft >= 0 && asnTemplate[bagTemplate++] == output[bagIndex++]) {
													}
													byte bagType;
													// Bag types: 1 plain key, 2 encrypted key, 3
													// certificate, 4 revocation entry, 5 secret value.
													if(bagLeft >= 0 || (bagType = output[bag + 12]) < 1 || bagType >= 6) {
														throw new StoreException(23);
													}
													int value = SsliteCrypto.readDerLength(output, bag + 13, lengths);
													int attributes = lengths[0];
													if(bagType == 5) {
														// Type 5 reads two wrapped values: the first goes
														// into the key id slot and the second into the
														// object slot, and pass -1 later hands both to put.
														for(int part = 1; part >= 0; part--) {
															int partStart = SsliteCrypto.readDerLength(output,
																SsliteCrypto.readDerLength(output, value, lengths), lengths);
															int partLength = lengths[0] - partStart;
															byte partBytes[] = new byte[partLength];
															items[count + part * 2] = partBytes;
															System.arraycopy(output, partStart, partBytes, 0, partLength);
															value = lengths[0];
														}
													} else if(bagType != 3 && bagType != 4) {
														if(bagType == 2) {
															// Encrypted private key
															int keyAlgorithm;
															// Reads the algorithm identifier, then the OCTET
															// STRING holding the encrypted key.
															SsliteCrypto.readDerLength(output, keyAlgorithm = SsliteCrypto.readDerLength(output, value, lengths), lengths);
															int keyStart = SsliteCrypto.readDerLength(output, lengths[0], lengths);
															// Purpose 1 makes cryptBlock record the key
															// algorithm in secondaryFlags; decryption happens in
															// place at keyStart.
															cryptBlock(false, 1, unicode, keyAlgorithm, output, keyStart, lengths[0] - keyStart, lengths);
															items[count] = SsliteCrypto.decodePrivateKey(output, keyStart, null);
														} else if(bagType == 1) {
															items[count] = SsliteCrypto.decodePrivateKey(output, SsliteCrypto.readDerLength(output, value, lengths), null);
														}
													} else {
														// Certificate or revocation entry
														int certType = SsliteCrypto.readDerLength(output, value, lengths);
														int certTemplate = 32;
														int certIndex = certType;
														int certLeft = 10;
														while(--certLeft >= 0 && asnTemplate[certTemplate++] == output[certIndex++]) {
														}
														// The next byte must equal bagType + 19 (22 for
														// certificates, 23 for revocation entries) and the
														// one after it must be 1; otherwise the bag is
														// skipped without using a triple.
														if(certLeft >= 0 || output[certType + 10] - bagType != 19 || output[certType + 11] != 1) {
															bagStart = bagEnd;
															continue;
														}
														// Steps through the explicit [0] and the OCTET
														// STRING to the encoded bytes.
														int certStart = SsliteCrypto.readDerLength(output,
															SsliteCrypto.readDerLength(output, certType + 12, lengths), lengths);
														int certLength = lengths[0] - certStart;
														byte toAddTemp[] = new byte[certLength];
														System.arraycopy(output, certStart, toAddTemp, 0, certLength);
														if(bagType == 3) {
															Certificate2 added;
															items[count] = added = new Certificate2(toAddTemp, (String) null);
															this.objectCount++;
															added.revocation = this;
															// MIN_VALUE marks a certificate that has no flags
															// attribute yet; the grouping passes below test and
															// clear this high bit.
															added.reserved = Integer.MIN_VALUE;
														} else {
															items[count] = new CertEntry(toAddTemp);
														}
													}
													// An attribute SET may follow the bag value.
													if(attributes < bagEnd) {
														int attributeEnd;
														for(int attribute = SsliteCrypto.readDerLength(output, attributes, lengths); attribute < bagEnd; attribute = attributeEnd) {
															int attributeStart = SsliteCrypto.readDerLength(output, attribute, lengths);
															attributeEnd = lengths[0];
															int attrTemplate = 22;
															int attrIndex = attributeStart;
															int attrLeft = 10;
															while(--attrLeft >= 0 && asnTemplate[attrTemplate++] == output[attrIndex++]) {
															}
															byte attributeType;
															// Attribute type 20 is the friendly name, 21 the
															// local key id and 22 the flags; any other type is
															// ignored.
															if(attrLeft < 0 && (attributeType = output[attributeStart + 10]) >= 20 && attributeType <= 22) {
																int valueSet = SsliteCrypto.readDerLength(output, attributeStart + 11, lengths);
																if(attributeType == 20 && output[valueSet] == 30) {
																	// Friendly name as a BMPString
																	int chars = SsliteCrypto.readDerLength(output, valueSet, lengths);
																	int remaining = lengths[0] - chars;
																	StringBuffer temp = new StringBuffer(remaining);
																	// Two bytes per character; an odd trailing byte is
																	// ignored, so 5 bytes yield 2 characters.
																	while((remaining -= 2) >= 0) {
																		temp.append((char) (((output[chars] & 255) << 8) | (output[chars + 1] & 255)));
																		chars += 2;
																	}
																	items[count + 1] = temp.toString();
																} else if((attributeType == 22 || attributeType == 21) && output[valueSet] == 4) {
																	int valueStart = SsliteCrypto.readDerLength(output, valueSet, lengths);
																	int valueLength = lengths[0] - valueStart;
																	if(attributeType == 21) {
																		byte keyId[] = new byte[valueLength];
																		System.arraycopy(output, valueStart, keyId, 0, valueLength);
																		items[count + 2] = keyId;
																	} else if(bagType == 3) {
																		((Certificate2) items[count]).reserved = SsliteCrypto.readUnsignedBE(
																			output, valueStart, valueLength);
																	}
																}
															}
														}
													}
													// Every accepted bag takes three entries of items,
													// which ensureCapacity keeps large enough.
													bagStart = bagEnd;
													count += 3;
													items = ObjectStore.ensureCapacity(items, count, 60);
												}
											}
											// Store secrets, then certificates with matching keys, other certificates, bare keys and revocation entries
											this.objects = new Certificate2[objectCount];
											objectCount = 0;
											this.slots = new Object[usedLength * 4];
											usedLength = 0;
											Certificate2 certificate = null;
											// Pass -1 stores secrets, pass 0 pairs certificates
											// with keys, pass 1 adds the remaining certificates,
											// pass 2 turns leftover keys into key-only entries and
											// pass 3 attaches revocation entries; each consumed
											// item is nulled so later passes skip it.
											for(int pass = -1; pass < 4; pass++) {
												for(int index = 0; index < count; index += 3) {
													Object item = items[index];
													if(item == null) {
														continue;
													}
													if(pass == -1) {
														if(item instanceof byte[]) {
															put((String) items[index + 1], (byte[]) items[index + 2],
																(byte[]) item);
															items[index] = null;
														}
														continue;
													}
													switch(pass) {
														case 0: {
															// Attach the private key with the same local key id
															byte localKeyId[];
															// Only certificates that carry a local key id can be
															// paired.
															if(!(item instanceof Certificate2) || (localKeyId = (byte[]) items[index + 2]) == null) {
																continue;
															}
															int keyIndex = 0;
															int length = localKeyId.length;
															for(; keyIndex < count; keyIndex += 3) {
																byte keyId[] = (byte[]) items[keyIndex + 2];
																// A candidate must be a decoded key (BigInteger[])
																// whose id has the same length.
																if(keyId == null || !(items[keyIndex] instanceof BigInteger[]) || length != keyId.length) {
																	continue;
																}
																int first = 0;
																int second = 0;
																int idLeft = length;
																while(--idLeft >= 0 && localKeyId[first++] == keyId[second++]) {
																}
																if(idLeft >= 0) {
																	continue;
																}
																certificate = (Certificate2) item;
																// state 2 and reserved bit 4 mark a certificate
																// holding its key, and clearing the high bit keeps
																// pass 1 from resetting the flags; the key's name is
																// preferred.
																certificate.state = 2;
																certificate.reserved |= 4;
																certificate.reserved &= 0x7fffffff;
																certificate.publicParts = (BigInteger[]) items[keyIndex];
																certificate.name = items[keyIndex + 1] != null
																	? (String) items[keyIndex + 1]
																	: (String) items[index + 1];
																items[keyIndex] = null;
																break;
															}
															// No key matched, so the certificate is left for
															// pass 1.
															if(keyIndex >= count) {
																continue;
															}
															break;
														}
														case 1:
															if(!(item instanceof Certificate2)) {
																continue;
															}
															certificate = (Certificate2) item;
															certificate.name = (String) items[index + 1];
															// With no flags attribute the certificate gets flag
															// 1.
															if((certificate.reserved & 0x80000000) != 0) {
																certificate.reserved = 1;
															}
															break;
														case 2: {
															if(!(item instanceof BigInteger[])) {
																continue;
															}
															BigInteger[] bigInt = (BigInteger[]) item;
															BigInteger temp[];
															// A four-part key gets element 3 replaced by element
															// 2 raised to element 3 modulo element 0; otherwise
															// elements 0 and 2 form the two-part value.
															if(bigInt.length == 4) {
																temp = (BigInteger[]) bigInt.clone();
																temp[3] = bigInt[2].modPow(bigInt[3], bigInt[0]);
															} else {
																temp = new BigInteger[2];
																temp[0] = bigInt[0];
																temp[1] = bigInt[2];
															}
															certificate = new Certificate2(temp, bigInt, (String) items[index + 1]);
															certificate.revocation = this;
															// Flag 8 marks a key-only entry, matching record
															// type 5 of the compact form.
															certificate.reserved = 8;
															break;
														}
														default:
															try {
																// Failures while matching a revocation entry are
																// ignored.
																findMatching((CertEntry) item, true);
															} catch(Exception e) {
															}
															continue;
													}
													// Passes 0 to 2 reach here with the entry to add.
													addObject(certificate);
													items[index] = null;
												}
											}
											return;
										}
									}
									throw new StoreException(3);
								}
							}
						}
					}
				}
			} catch(StoreException e) {
				// On the first failure, loads once more with bypass set, which cuts the iterations
				// for derived blocks after the first; finally clears bypass, and a failure inside
				// the retry propagates from the nested call.
				if(!this.bypass) {
					try {
						this.bypass = true;
						this.loadKey(xmlBytes, cipherAlgorithm);
						this.fallbackUsed = true;
					} finally {
						this.bypass = false;
					}
					return;
				}
				// Already retrying, so the error is passed on.
				throw e;
			} catch(Exception e) {
			}
		}
		throw new StoreException(2);
	}

	public void loadKeyFromText(String xmlText, String param) throws StoreException {
		// Unpacks the text into bytes and loads them with the given password.
		loadKey(SsliteCrypto.unpackBytes(xmlText), param);
	}

	private static final byte[] toBytes(String str) {
		try {
			// Encodes with the named charset, falling back to the platform default on any failure.
			return str.getBytes(xorDecode(""));
		} catch (Throwable e) {
			return str.getBytes();
		}
	}

	/**
	 * 64-byte pads of 0x36 (54) and 0x5c (92), filled once in the static block.
	 */
	static final byte[] innerPad = new byte[64];
	static final byte[] outerPad = new byte[64];

	static {
		int i = 0;
		do {
			innerPad[i] = 54;
			outerPad[i] = 92;
		} while (++i < 64);
	}

	// Keyed MD5 of the data with a 16-byte key followed by the inner and outer pads
	private static final void computeHmac(byte key[], int keyOffset, byte data[], int dataOffset, int dataLength, byte result[], int resultOffset) {
		// The buffer holds 16 key bytes, 48 pad bytes and the data, extended to at least 16 zero
		// bytes: 10 data bytes give 80 bytes with 6 zeros.
		byte[] mixedWithData = new byte[64 + (dataLength < 16 ? 16 : dataLength)];
		System.arraycopy(key, keyOffset, mixedWithData, 0, 16);
		System.arraycopy(innerPad, 0, mixedWithData, 16, 48);
		System.arraycopy(data, dataOffset, mixedWithData, 64, dataLength);
		// Inner MD5 over the whole buffer; its 16-byte digest overwrites the start of the data at
		// offset 64.
		SsliteCrypto.md5Update((int[]) null, mixedWithData, 0, mixedWithData.length, mixedWithData, 64);
		System.arraycopy(outerPad, 0, mixedWithData, 16, 48);
		// Outer MD5 over key, outer pad and inner digest, the first 80 bytes.
		SsliteCrypto.md5Update((int[]) null, mixedWithData, 0, 80, result, resultOffset);
	}

	// Reads the compact binary form; the first byte holds the format and, in its high bit, password protection
	private final void parseKeyBlob(byte[] param, String password) throws StoreException {
		byte[] rc4Key = null;
		Certificate2 certificate = null;
		// Defaults used if the store is later written as a DER container; iterationCount 0 makes
		// encryptKey choose 1000.
		this.primaryFlags = 5;
		this.secondaryFlags = 2;
		this.iterationCount = 0;
		try {
			int length = param.length;
			boolean named;
			// A leading -2 (0xFE) marks records with names; it is dropped before parsing.
			if(named = param[0] == -2) {
				length--;
				System.arraycopy(param, 1, param = new byte[length], 0, length);
			}
			int format;
			int position;
			// A clear high bit means unprotected, and the low 7 bits give the format.
			if(param[0] == (format = param[0] & 127)) {
				// Unprotected: keep the format byte only if the records span the whole data
				int scan = 1;
				// Walks records of a type byte 0..5 plus a two-byte length (3 + length bytes
				// each); the first byte is a format byte only if the chain ends exactly on the
				// last byte, the terminator. For 01 00 00 02 a b FF the single record runs from
				// index 1 to index 5 and lands on index 6, the last.
				while(scan != param.length - 1 && (param[scan] >= 0 && param[scan] <= 5)) {
					int lengthOffset = scan + 1;
					int recordLength;
					if((recordLength = 3 + (((param[lengthOffset] & 255) << 8) | (param[lengthOffset + 1] & 255))) < 0 ||
						scan + recordLength >= param.length) {
						break;
					}
					scan += recordLength;
				}
				if(scan == param.length - 1) {
					position = 1;
				} else {
					// Otherwise the data is format 0 and its first byte already starts a record.
					format = 0;
					position = 0;
				}
			} else {
				byte[] dt = new byte[16];
				if(password != null) {
					// Check the trailing MAC; a mismatch counts as a wrong password
					computeHmac(param, 1, toBytes(password), 0, password.length(), dt, 0);
					// The last 16 bytes are a MAC over everything before them; length now excludes
					// them, so the record loop stops there.
					length -= 16;
					byte[] mac;
					computeHmac(dt, 0, param, 0, length, mac = new byte[16], 0);
					int i = 0, x = length;
					int l = 16;
					while(--l >= 0 && mac[i++] == param[x++]) {
					}
					if(l >= 0) {
						// A wrong password only nulls it, so parsing goes on but protected records
						// are not stored and the terminator raises StoreException(3).
						password = null;
					}
				}
				rc4Key = SsliteCrypto.rc4KeySchedule(dt, 0, 16);
				// Records start after the format byte and the 16 salt bytes.
				position = 17;
			}
			do {
				int type;
				// Byte 255 ends the records.
				if((type = param[position++] & 255) == 255) {
					if(rc4Key != null && password == null) {
						throw new StoreException(3);
					}
					return;
				}
				// Types 0, 1, 2 and 5 carry certificates and keys; types 3 and 4 are stepped over.
				if(type <= 2 || type == 5) {
					String name = null;
					if(named) {
						// Load the name for the certificate
						if(param[position] != '\f') {
							throw new StoreException(2);
						}
						try {
							int lengthOffset = position + 1;
							int nameLength;
							name = new String(param, position + 3, nameLength = ((param[lengthOffset] & 255) << 8) | (param[lengthOffset + 1] & 255), xorDecode(""));
							position += 3 + nameLength;
						} catch(UnsupportedEncodingException e) {
						}
					}
					Certificate2 previous = null;
					BigInteger[] p = null;
					// Pass 0 reads the certificate chain and pass 1 the key parts; types 0 and 1
					// have one certificate and no key, while type 2 has a count byte before each
					// group and named type 5 a fixed single certificate.
					for(int m = 0; m < (type < 2 ? 1 : 2); m++) {
						byte ivs = type == 5 && named ? m == 0 ? (byte) 1 : param[position++] : type < 2 ? (byte) 1 : param[position++];
						if(m != 0) {
							p = new BigInteger[ivs];
						}
						int x = 0;
						while(x < ivs) {
							// Format 1 puts a length-prefixed name before each certificate.
							if(format == 1 && m == 0) {
								int nameLength;
								if((nameLength = ((param[position] & 255) << 8) | (param[position + 1] & 255)) != 0) {
									try {
										name = new String(param, position + 2, nameLength, xorDecode(""));
									} catch(Throwable e) {
										name = new String(param, position + 2, nameLength);
									}
								}
								position += 2 + nameLength;
							}
							int partLength;
							// A zero length leaves that element unset: no certificate, or a null
							// key part.
							if((partLength = ((param[position] & 255) << 8) | (param[position + 1] & 255)) != 0) {
								byte[] part;
								System.arraycopy(param, position + 2, part = new byte[partLength], 0, partLength);
								if(m == 0) {
									Certificate2 current = new Certificate2(part, name);
									current.revocation = this;
									if(x == 0) {
										certificate = current;
									} else {
										// Later certificates in the group are linked as the issuer
										// of the one before.
										previous.issuer = current;
									}
									previous = current;
								} else {
									if(rc4Key != null) {
										SsliteCrypto.rc4Crypt(rc4Key, part, 0, partLength, part, 0);
										// Undoes the writer's steps in reverse: RC4 first, then
										// the first byte XOR the last byte.
										part[0] ^= part[partLength - 1];
									}
									p[x] = new BigInteger(1, part);
								}
							}
							position += partLength + 2;
							x++;
							name = null;
						}
					}
					if(p != null) {
						// A null first part means the public parts were not written and are copied
						// from the certificate's keyParts.
						if(p[0] == null) {
							// Take the missing parts from the certificate's key
							BigInteger[] mixed = certificate.keyParts;
							int k = certificate.keyType == 1 ? 0 : 2;
							do {
								p[k] = mixed[k];
							} while(--k >= 0);
							// For eight parts, part 1 can be rebuilt as the inverse of part 2
							// modulo (part 3 - 1)(part 4 - 1).
							if(p.length == 8) {
								p[2] = mixed[1];
								if(p[1] == null) {
									p[1] = p[2].modInverse(p[3].subtract(BigInteger.valueOf(1L)).multiply(p[4].subtract(BigInteger.valueOf(1L))));
								}
							}
						}
						certificate.publicParts = p;
						// state 0 becomes 2 and any other state becomes 5.
						certificate.state = certificate.state == 0 ? 2 : 5;
					}
					if(certificate != null) {
						// Record types 0, 1, 2 and 5 map to flags 1, 2, 4 and 8, the reverse of
						// serializeKey's mapping.
						certificate.reserved = type == 0 ? 1 : type == 1 ? 2 : type == 2 ? 4 : type == 5 ? 8 : 0;
					}
					// Records are kept unless protected data lacks a correct password, except that
					// named records of types 0 and 1 are kept anyway.
					if(rc4Key == null || password != null ||
						named && (certificate.reserved == 1 || certificate.reserved == 2)) {
						// Each certificate in the chain is detached from its issuer and compared
						// with the stored objects, newest first; a duplicate encoding merges flags
						// instead of adding a second object.
						int slot = this.objectCount;
						Certificate2 next = certificate;
						do {
							certificate = next;
							next = certificate.issuer;
							certificate.issuer = null;
							while(true) {
								if(--slot < 0) {
									addObject(certificate);
									break;
								}
								if(this.objects[slot].sameEncoding(certificate)) {
									this.objects[slot].reserved |= certificate.reserved;
									break;
								}
							}
						} while(next != null && next != certificate);
					}
				} else {
					// Types above 5 end parsing and lead to StoreException(2).
					if(type > 4) {
						break;
					}
					if(format == 1) {
						position += 2 + (((param[position] & 255) << 8) | (param[position + 1] & 255));
					}
					int second = position + ((((param[position] & 255) << 8) | (param[position + 1] & 255)) + 2);
					int third = position = second + ((((param[second] & 255) << 8) | (param[second + 1] & 255)) + 2);
					int thirdLength = ((param[third] & 255) << 8) | (param[third + 1] & 255);
					position += 10;
				}
			} while(position < length);
		} catch(StoreException e) {
			throw e;
		} catch(Throwable e) {
		}
		throw new StoreException(2);
	}

	// Writes the compact binary form; a non-empty passphrase encrypts the key parts and appends a MAC
	public synchronized byte[] serializeKey(String passphrase, int format) {
		byte result[] = null;
		// Grows by doubling after each out-of-bounds failure; each attempt starts over, including
		// a fresh salt.
		int currentLength = 10240;
		byte[] rc4Key = null;
		byte[] keyState = null;
		while(true) {
			try {
				byte[] param = new byte[currentLength];
				int chunkSize = 0;
				param[0] = (byte) format;
				int passLength;
				// A non-empty passphrase writes 16 random salt bytes after the format byte,
				// derives the RC4 key from them with computeHmac and sets the high bit of the
				// format byte.
				if(passphrase != null && (passLength = passphrase.length()) > 0) {
					SsliteCrypto.nextPoolBytes(param, 1, 16);
					computeHmac(param, 1, toBytes(passphrase), 0, passLength, rc4Key = new byte[16], 0);
					keyState = SsliteCrypto.rc4KeySchedule(rc4Key, 0, 16);
					param[0] |= 0x80;
					chunkSize += 17;
				} else {
					// Format 0 writes no format byte: the first record type overwrites byte 0, and
					// the reader recognises this through its record-chain scan.
					chunkSize = format == 0 ? 0 : 1;
				}
				currentLength *= 2;
				for(int x = 0; x < objectCount; x++) {
					Certificate2 obj;
					Certificate2 current = obj = objects[x];
					int flag = obj.reserved;
					// Only the single flags 1, 2, 4 and 8 map to record types 0, 1, 2 and 5;
					// entries with other flag values are not written.
					int type = flag == 1 ? 0 : flag == 2 ? 1 : flag == 4 ? 2 : flag == 8 ? 5 : -1;
					if(type != -1) {
						param[chunkSize++] = (byte) type;
						int countOffset;
						// Types 2 and 5 reserve a count byte that grows by one per certificate
						// written.
						if(type >= 2) {
							countOffset = chunkSize;
							chunkSize++;
						} else {
							countOffset = 0;
						}
						while(true) {
							// Every format above 0 writes a name length, 0 when there is no name.
							if(format > 0) {
								int nameLength = 0;
								String name;
								if((name = current.name) != null) {
									byte nameBytes[];
									System.arraycopy(nameBytes = toBytes(name), 0, param, chunkSize + 2, nameLength = nameBytes.length);
									param[chunkSize] = (byte) (nameLength >>> 8);
									param[chunkSize + 1] = (byte) nameLength;
								}
								chunkSize += nameLength + 2;
							}
							int a = current.encoded.length;
							param[chunkSize] = (byte) (a >>> 8);
							param[chunkSize + 1] = (byte) a;
							System.arraycopy(current.encoded, 0, param, chunkSize + 2, a);
							chunkSize += a + 2;
							if(type >= 2) {
								param[countOffset]++;
								// Follow the issuer chain unless it points back to itself
								if(current.issuer != current && (current = current.issuer) != null) {
									continue;
								}
							}
							if(type >= 2) {
								BigInteger[] part = obj.publicParts;
								param[chunkSize++] = (byte) part.length;
								int partIndex = 0;
								do {
									// Zero-length parts are filled back from the certificate when
									// reading: parts 0, 2 and, for eight parts, 1 when keyType is
									// not 0, and every part but 3 when it is 0. bitLength / 8 + 1
									// equals the length of toByteArray for a positive value, so a
									// 1024-bit value takes 129 bytes.
									int partLength = obj.keyType != 0 && (partIndex == 0 || partIndex == 2 || partIndex == 1 && part.length == 8)
										|| obj.keyType == 0 && partIndex != 3 ? 0 : part[partIndex].bitLength() / 8 + 1;
									param[chunkSize] = (byte) (partLength >>> 8);
									param[chunkSize + 1] = (byte) partLength;
									chunkSize += 2;
									if(partLength != 0) {
										System.arraycopy(part[partIndex].toByteArray(), 0, param, chunkSize, partLength);
										if(keyState != null) {
											// The first byte is XORed with the last before RC4;
											// the reader reverses these in the opposite order.
											param[chunkSize] ^= param[chunkSize + partLength - 1];
											SsliteCrypto.rc4Crypt(keyState, param, chunkSize, partLength, param, chunkSize);
										}
										chunkSize += partLength;
									}
									partIndex++;
								} while(partIndex < part.length);
							}
							break;
						}
					}
				}
				// Terminator byte 255.
				param[chunkSize++] = -1;
				if(rc4Key != null) {
					// MAC keyed with the RC4 key over everything written so far, appended as the
					// last 16 bytes.
					computeHmac(rc4Key, 0, param, 0, chunkSize, param, chunkSize);
					chunkSize += 16;
				}
				System.arraycopy(param, 0, result = new byte[chunkSize], 0, chunkSize);
				break;
			} catch (ArrayIndexOutOfBoundsException cle) {
			}
		}
		return result;
	}

	// Writes the DER-encoded container, building it backwards from the end of the buffer
	public synchronized byte[] encryptKey(String keyXML) {
		// keyXML is used as the password: its UTF-16 bytes key every encryption and the MAC.
		byte[] unencrypted = toUtf16Bytes(keyXML);
		// Doubled after each out-of-range failure, and the whole container is rebuilt.
		byte[] encrypted = new byte[32768 + objectCount * 1024];
		// A count below 1, such as the 0 left by a compact-form load, is replaced by 1000.
		if(this.iterationCount < 1) {
			this.iterationCount = 1000;
		}
		while (true) {
			int slot = 0;
			int end;
			// 128 bytes at the end are reserved for the MAC data; end marks the end of the
			// content.
			int position = end = encrypted.length - 128;
			try {
				Certificate2 certificate = null;
				// Certificates come first, then secrets, each secret using four slots: name,
				// identifier and value.
				int total = objectCount + usedLength / 4;
				for(int index = 0; index < total; index++) {
					int kind;
					String name;
					if(index >= objectCount) {
						kind = 4;
						slot = 4 * (index - objectCount);
						name = (String) slots[slot];
					} else {
						kind = 1;
						if((certificate = objects[index]) == null) {
							continue;
						}
						name = certificate.name;
					}
					// Certificates produce kinds 1 (key), 2 (certificate) and 3 (revocation
					// entries); secrets produce only kind 4; everything is written back to front,
					// so each new bag lands before those already written.
					for(; kind < 5; kind++) {
						// No key bag without publicParts, and no certificate bag for state 5.
						if((kind != 1 || certificate.publicParts != null) && (kind != 2 || certificate.state != 5)) {
							if(kind == 3) {
								// Revocation entries of the certificate
								for(CertEntry entry = certificate.entries; entry != null; entry = entry.next) {
									if(entry.valid) {
										int bagEnd = position;
										// Revocation entries use type byte 23 and bag type 4,
										// matching the reader's bagType + 19 check.
										int data = SsliteCrypto.writeDerLength(encrypted, position, 4, -1, entry.encoded);
										int typeStart = SsliteCrypto.writeDerLength(encrypted, data, 160, bagEnd - data, (byte[]) null) - 12;
										encrypted[typeStart + 11] = 1;
										encrypted[typeStart + 10] = 23;
										System.arraycopy(asnTemplate, 32, encrypted, typeStart, 10);
										int value = SsliteCrypto.writeDerLength(encrypted, typeStart, 48, bagEnd - typeStart, (byte[]) null);
										int bagType = SsliteCrypto.writeDerLength(encrypted, value, 160, bagEnd - value, (byte[]) null) - 1;
										encrypted[bagType] = 4;
										bagType -= 12;
										System.arraycopy(asnTemplate, 53, encrypted, bagType, 12);
										position = SsliteCrypto.writeDerLength(encrypted, bagType, 48, bagEnd - bagType, (byte[]) null);
									}
								}
								break;
							}
							int attributeEnd = position;
							int bagEnd = position;
							int attributesEnd = position;
							// Attributes are written 22, 21, 20 back to front, so they read in
							// order 20, 21, 22.
							for(int attribute = 22; attribute >= 20; attribute--) {
								int flags;
								// Only the certificate bag carries flags, and only the bits 3 of
								// reserved.
								if(kind == 2 && attribute == 22 && (flags = certificate.reserved & 3) != 0) {
									position -= 4;
									SsliteCrypto.writeIntBE(flags, encrypted, position);
								} else if(kind < 4 && attribute == 21 && certificate.publicParts != null) {
									// The index serves as local key id
									position -= 4;
									// The same index goes on the key bag and the certificate bag,
									// which lets the reader pair them in pass 0.
									SsliteCrypto.writeIntBE(index, encrypted, position);
								} else if(attribute == 20 && name != null) {
									// Name characters go in two bytes each, last character first.
									int length = name.length();
									while(--length >= 0) {
										char ch = name.charAt(length);
										position -= 2;
										encrypted[position] = (byte) (ch >>> 8);
										encrypted[position + 1] = (byte) ch;
									}
								}
								// Wraps only attributes that wrote bytes: value as BMPString (30)
								// or OCTET STRING (4), then SET (49), then the 10-byte identifier
								// plus type byte, then SEQUENCE.
								if(position < attributeEnd) {
									int valueStart;
									int setStart = SsliteCrypto.writeDerLength(encrypted,
										valueStart = SsliteCrypto.writeDerLength(encrypted, position, attribute == 20 ? 30 : 4, attributeEnd - position, (byte[]) null),
										49, attributeEnd - valueStart, (byte[]) null);
									setStart -= 11;
									System.arraycopy(asnTemplate, 22, encrypted, setStart, 10);
									encrypted[setStart + 10] = (byte) attribute;
									position = SsliteCrypto.writeDerLength(encrypted, setStart, 48, attributeEnd - setStart, (byte[]) null);
									attributeEnd = position;
								}
							}
							// A SET around all attributes of the bag.
							if(position < attributesEnd) {
								position = SsliteCrypto.writeDerLength(encrypted, position, 49, attributesEnd - position, (byte[]) null);
							}
							int valueEnd = position;
							int contentStart;
							int bagType;
							if(kind == 4) {
								// A secret bag holds its value in an OCTET STRING under [0],
								// preceded by the identifier from its slot.
								int data = SsliteCrypto.writeDerLength(encrypted, position, 4, -1, (byte[]) slots[slot + 2]);
								int typeStart = SsliteCrypto.writeDerLength(encrypted,
									SsliteCrypto.writeDerLength(encrypted, data, 160, valueEnd - data, (byte[]) null), 6, -1, (byte[]) slots[slot + 1]);
								contentStart = SsliteCrypto.writeDerLength(encrypted, typeStart, 48, valueEnd - typeStart, (byte[]) null);
								bagType = 5;
							} else if(kind == 1) {
								byte[] keyData = certificate.getPublicKeyEncoded();
								System.arraycopy(keyData, 0, encrypted, contentStart = position - keyData.length, keyData.length);
								// The key is encrypted in place with the secondaryFlags algorithm
								// under an OCTET STRING header and wrapped with its algorithm
								// identifier, giving bag type 2; otherwise it is stored plain as
								// type 1.
								if(secondaryFlags != NO_FLAG) {
									int algorithmStart = cryptBlock(true, secondaryFlags, unencrypted, 4, encrypted, contentStart, keyData.length, (int[]) null);
									contentStart = SsliteCrypto.writeDerLength(encrypted, algorithmStart, 48, valueEnd - algorithmStart, (byte[]) null);
									bagType = 2;
								} else {
									bagType = 1;
								}
							} else {
								// Certificate bags use type byte 22 and bag type 3.
								int data = SsliteCrypto.writeDerLength(encrypted, position, 4, -1, certificate.encoded);
								int typeStart = SsliteCrypto.writeDerLength(encrypted, data, 160, valueEnd - data, (byte[]) null) - 12;
								encrypted[typeStart + 11] = 1;
								encrypted[typeStart + 10] = 22;
								System.arraycopy(asnTemplate, 32, encrypted, typeStart, 10);
								contentStart = SsliteCrypto.writeDerLength(encrypted, typeStart, 48, valueEnd - typeStart, (byte[]) null);
								bagType = 3;
							}
							// Then the explicit [0], the bag type byte after the 12-byte bag
							// identifier, and the bag SEQUENCE.
							int typeStart = SsliteCrypto.writeDerLength(encrypted, contentStart, 160, valueEnd - contentStart, (byte[]) null) - 1;
							encrypted[typeStart] = (byte) bagType;
							typeStart -= 12;
							System.arraycopy(asnTemplate, 53, encrypted, typeStart, 12);
							position = SsliteCrypto.writeDerLength(encrypted, typeStart, 48, bagEnd - typeStart, (byte[]) null);
						}
					}
				}
				int safeContents = SsliteCrypto.writeDerLength(encrypted, position, 48, end - position, (byte[]) null);
				int contentInfo;
				// With NO_FLAG the bags are stored unencrypted in an OCTET STRING under [0] with
				// the content type identifier.
				if (primaryFlags == NO_FLAG) {
					int octets = SsliteCrypto.writeDerLength(encrypted, safeContents, 4, end - safeContents, (byte[]) null);
					int explicit = SsliteCrypto.writeDerLength(encrypted, octets, 160, end - octets, (byte[]) null);
					explicit -= 11;
					System.arraycopy(asnTemplate, 11, encrypted, explicit, 11);
					contentInfo = SsliteCrypto.writeDerLength(encrypted, explicit, 48, end - explicit, (byte[]) null);
				} else {
					// Encrypted content: version 0 followed by the encrypted content info
					int algorithmStart = cryptBlock(true, primaryFlags, unencrypted, 128, encrypted, safeContents, end - safeContents, (int[]) null);
					algorithmStart -= 11;
					System.arraycopy(asnTemplate, 11, encrypted, algorithmStart, 11);
					int versionStart = SsliteCrypto.writeDerLength(encrypted, algorithmStart, 48, end - algorithmStart, (byte[]) null) - 3;
					// Version INTEGER 0 (02 01 00), the value the reader checks for.
					encrypted[versionStart + 2] = 0;
					encrypted[versionStart + 1] = 1;
					encrypted[versionStart] = 2;
					int encryptedData = SsliteCrypto.writeDerLength(encrypted, versionStart, 48, end - versionStart, (byte[]) null);
					int explicit = SsliteCrypto.writeDerLength(encrypted, encryptedData, 160, end - encryptedData, (byte[]) null);
					explicit -= 11;
					System.arraycopy(asnTemplate, 11, encrypted, explicit, 11);
					// Content type byte 6 marks encrypted content.
					encrypted[explicit + 10] = 6;
					contentInfo = SsliteCrypto.writeDerLength(encrypted, explicit, 48, end - explicit, (byte[]) null);
				}
				int authSafe = SsliteCrypto.writeDerLength(encrypted, contentInfo, 48, end - contentInfo, (byte[]) null);
				// The MAC covers [macStart, end), the same range the reader takes from the outer
				// OCTET STRING.
				int macStart = authSafe;
				int octets = SsliteCrypto.writeDerLength(encrypted, authSafe, 4, end - authSafe, (byte[]) null);
				int explicit = SsliteCrypto.writeDerLength(encrypted, octets, 160, end - octets, (byte[]) null);
				explicit -= 11;
				System.arraycopy(asnTemplate, 11, encrypted, explicit, 11);
				int versionStart = SsliteCrypto.writeDerLength(encrypted, explicit, 48, end - explicit, (byte[]) null) - 3;
				// Outer version INTEGER 3.
				encrypted[versionStart + 2] = 3;
				encrypted[versionStart + 1] = 1;
				encrypted[versionStart] = 2;
				SsliteCrypto.sha1Init((int[]) null);
				// The MAC data is built at the very end of the buffer: iteration count, random salt, digest
				int length;
				// The MAC data is built in the reserved tail and later copied right behind the
				// content.
				int macPosition = length = encrypted.length;
				// 2000 gives 07 D0 and with the header 02 02 07 D0.
				for(int value = this.iterationCount; value > 0; value >>>= 8) {
					macPosition--;
					encrypted[macPosition] = (byte) value;
				}
				macPosition -= 2;
				encrypted[macPosition] = 2;
				encrypted[macPosition + 1] = (byte) (length - macPosition - 2);
				macPosition -= 16;
				int salt = macPosition;
				SsliteCrypto.nextPoolBytes(encrypted, macPosition, 16);
				int saltHeader;
				// The 20 digest bytes are set aside here and filled in once everything the MAC
				// covers is in place.
				int digest = saltHeader = SsliteCrypto.writeDerLength(encrypted, macPosition, 4, 16, (byte[]) null);
				digest -= 20;
				int digestStart = digest;
				int algorithm = SsliteCrypto.writeDerLength(encrypted, digest, 4, 20, (byte[]) null);
				algorithm -= 11;
				System.arraycopy(asnTemplate, 0, encrypted, algorithm, 11);
				int digestInfo = SsliteCrypto.writeDerLength(encrypted, algorithm, 48, saltHeader - algorithm, (byte[]) null);
				int macData = SsliteCrypto.writeDerLength(encrypted, digestInfo, 48, length - digestInfo, (byte[]) null);
				int macLength = length - macData;
				// The outer SEQUENCE length counts the MAC data although it sits elsewhere in the
				// buffer, since the two are joined in the result.
				int pfx = SsliteCrypto.writeDerLength(encrypted, versionStart, 48, end - versionStart + macLength, (byte[]) null);
				// The salt written just above and the current iterationCount key the MAC, which
				// the reader checks in the same way.
				System.arraycopy(deriveKeyMaterial(20, this.iterationCount, 3, unencrypted, encrypted, salt, 16, macStart, end), 0, encrypted, digestStart, 20);
				int pfxLength;
				byte[] result = new byte[(pfxLength = end - pfx) + macLength];
				System.arraycopy(encrypted, pfx, result, 0, pfxLength);
				System.arraycopy(encrypted, macData, result, pfxLength, macLength);
				return result;
			} catch (IndexOutOfBoundsException cle) {
				// Positions restart from the new end, and salts and key derivation are redone on
				// every attempt.
				encrypted = new byte[encrypted.length * 2];
			}
		}
	}

	private static String xorDecode(String input) {
		// Each character is XORed with '!', '2', '#', 'z', '?' in turn, the key repeating every
		// five positions.
		char chars[] = input.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0
				? '!'
				: i % 5 == 1
				? '2'
				: i % 5 == 2
				? '#'
				: i % 5 == 3
				? 'z'
				: '?'));
		} while(++i < chars.length);
		return new String(chars);
	}
}
