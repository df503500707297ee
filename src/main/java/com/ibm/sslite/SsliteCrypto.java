/*
 * Supplies the package's low-level cryptography: an entropy collector that times clock ticks, a
 * 32-byte random pool rehashed with MD5, the SHA-1, MD5 and cbcMacUpdate digests, the RC4, RC2 and
 * DES ciphers, RSA, Diffie-Hellman and DSA arithmetic on BigInteger arrays, and DER encoding and
 * decoding of keys. Everything is static, and the entropy fields and the pool are shared by all
 * callers. mixInEntropy and nextPoolBytes lock poolBuffer and seed the pool on first use through
 * gatherEntropy; every key generator here draws its random bytes from nextPoolBytes. Static
 * initializers build the cipher and digest tables from packed strings through xorDecodeString,
 * unpackBits and unpackBytes before any method runs. Keys travel as BigInteger arrays whose slot
 * layout depends on the algorithm and on whether the key is private, and the encoders, decoders
 * and crypt methods all rely on the same layouts.
 */
package com.ibm.sslite;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Core cryptographic primitives: Diffie-Hellman, RSA, DSA, random entropy and
 * the raw cipher/digest transforms.
 */
final class SsliteCrypto {

    public static final String EMPTY = "";

    /** Signature digest mode: SHA-1 (20 byte digest). */
    public static final int MODE_SHA1 = 0;

    /** Signature digest mode: MD5 (16 byte digest). */
    public static final int MODE_MD5 = 1;

    // Random and pseudo-random generation

    private static int smallPrimes[];

    // log2(1 + i / 64), scaled by 1,000
    private static final short logTable[] = { 0, 22, 44, 66, 87, 109, 129, 150, 170, 190, 209, 229, 248, 267, 285, 304,
            322, 340, 358, 375, 392, 409, 426, 443, 459, 476, 492, 508, 524, 539, 555, 570, 585, 600, 615, 629, 644,
            658, 672, 687, 700, 714, 728, 741, 755, 768, 781, 794, 807, 820, 833, 845, 858, 870, 883, 895, 907, 919,
            931, 943, 954, 966, 977, 989 };

    /**
     * A 9-byte modulus that gatherEntropy uses to fold the squared 256-byte sample buffer into a
     * remainder; only the low 64 bits of that remainder are kept, through longValue().
     */
    private static BigInteger mixModulus = new BigInteger(1, new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 13 });
    /**
     * Histogram of tick-loop counts modulo 16. gatherEntropy clears it at the start of each 64-bit
     * batch and estimates the batch's entropy from how the counts spread over the buckets.
     */
    private static final int timingBuckets[] = new int[16];
    /**
     * Holds the low nibbles of tick-loop counts, two per byte, filled from the last index
     * downward. It is not cleared between batches, so older samples keep shifting through it.
     */
    private static final byte entropyBuffer[] = new byte[256];
    /**
     * The 64-bit value handed out one byte at a time, high byte first; entropyBits says how many
     * of its bits are still unused.
     */
    private static long entropySeed;
    /**
     * Set to 64 when a batch finishes and lowered by 8 for each byte handed out. nextPoolBytes
     * reads it to see whether gathered bytes are ready without sampling the clock.
     */
    private static int entropyBits;
    /**
     * Number of clock samples to take before estimating entropy. gatherEntropy rewrites it after
     * every estimate, and the new value carries over to later calls.
     */
    private static int entropyThreshold = 64;

    /**
     * MD5 state used for every pool rehash. md5Update only reads its first five ints when it
     * writes a digest, so each rehash starts from the initial state. Its 21 ints let md5Update use
     * it as the block buffer too.
     */
    private static int[] digestState = md5Init(new int[21]);
    /**
     * The 32-byte random pool; each rehash replaces its first 16 bytes with the MD5 of all 32. It
     * is also the lock taken by mixInEntropy and nextPoolBytes.
     */
    private static byte poolBuffer[] = new byte[32];
    /**
     * Stays -1 until the pool is first seeded. After that it counts bytes served: its low three
     * bits pick the pool byte, and its multiples of reseedCount mark reseed points.
     */
    private static int poolPosition = -1;
    /**
     * Time of the last seeding or reseed sample. nextPoolBytes compares it with reseedIntervalMs
     * to decide whether a reseed may spend time sampling the clock.
     */
    private static long poolTime;

    /** Milliseconds between pool reseeds */
    static int reseedIntervalMs = 30000;

    /** Bytes between pool reseeds */
    static int reseedCount = 128;

    // Tables

    // substitution for mixing and checksumming
    private static final byte substitutionTable[] = unpackBytes(xorDecodeString(""));

    // permutation table for the RC2 key schedule
    private static final byte[] hashTable = unpackBytes(xorDecodeString(""));

    // bit positions for the DES key schedule
    private static final int sboxBits[] = new int[512];
    static {
        // Reads 56 six-bit entries. Each entry other than 32 is a destination bit assigned to the
        // next source bit (0 to 5) of a 6-bit index. For every index in the current 64-entry block
        // whose source bit is set, that destination bit is ORed in. After six source bits, filling
        // moves to the next 64-entry block.
        int bit = 0;
        int base = 0;
        int index = 0;
        do {
            byte bitNumber = unpackBits(xorDecodeString(""), index * 6, 6);
            // A value of 32 is passed over without advancing the source bit or the block.
            if (bitNumber != 32) {
                int entry = 0;
                do {
                    if (((1 << bit) & entry) != 0)
                        sboxBits[base + entry] |= 1 << bitNumber;
                } while (++entry < 64);
                if ((bit = (bit + 1) % 6) == 0)
                    base += 64;
            }
        } while (++index < 56);
    }

    // combined DES S-box and permutation tables
    private static final int wordTableA[] = new int[256];
    private static final int wordTableB[] = new int[256];
    static {
        // Decodes two packed streams, first into wordTableA and then into wordTableB. Each table
        // gets four passes, one per byte lane from the top lane (toInt 3) down to lane 0. In each
        // pass a control byte is read: zero skips 64 entries; otherwise it is a mask followed by a
        // 64-bit bitmap whose set bits, most significant first, choose which of the next 64
        // entries get the mask in that lane.
        String unpackable = xorDecodeString("");
        int data[] = wordTableA;
        while (true) {
            int bitIndex = 0;
            int byteIndex = 63;
            int repeat = 0;
            int value = 0;
            long b = 0L;
            int toInt = 3;
            do {
                int bitOffset = 0;
                do {
                    if (b == 0L) {
                        // a zero byte skips 64 entries, 255 repeats the next mask twice
                        if ((value = unpackBits(unpackable, bitIndex, 8) & 255) == 0) {
                            bitIndex += 8;
                            bitOffset += 64;
                            continue;
                        }
                        // Any control byte other than 0 or 255 is the mask itself, and the eight
                        // bytes after it form the bitmap that decides where the mask goes.
                        bitIndex += 8;
                        if (value == 255) {
                            repeat = 2;
                            continue;
                        }
                        b = 0L;
                        int i1 = 0;
                        do {
                            b = b << 8 | unpackBits(unpackable, bitIndex, 8) & 255;
                            bitIndex += 8;
                        } while (++i1 < 8);
                    }
                    // Bit byteIndex of the bitmap, counting down from 63, decides entry bitOffset;
                    // shifting the mask by toInt * 8 puts it into the lane of the current pass.
                    if ((b & 1L << byteIndex) != 0L)
                        data[bitOffset] |= value << toInt * 8;
                    bitOffset++;
                    // After 64 bits the bitmap is used up, and clearing b makes the next entry
                    // read a fresh control byte.
                    if (--byteIndex < 0) {
                        byteIndex = 63;
                        b = 0L;
                        // After a 255, bitOffset steps back 64 while repeat is positive. The next
                        // three mask and bitmap pairs therefore all land on the same 64 entries,
                        // combining their masks there.
                        if (repeat > 0) {
                            repeat--;
                            bitOffset -= 64;
                        }
                    }
                } while (bitOffset < 256);
            } while (--toInt >= 0);
            // Runs twice in all: after wordTableA it switches to wordTableB with its own packed
            // string, and the check stops the loop after the second table.
            if (data != wordTableA)
                break;
            data = wordTableB;
            unpackable = xorDecodeString("");
        }
    }

    /**
     * Within this class it supplies only the nonzero padding bytes of PKCS #1 block type 2 in
     * rsaCrypt; key generation draws from the pool instead.
     */
    static final Random random = new SecureRandom();

    /**
     * Read by oaepEncode as sixteen 4-bit entries: entry n is the nibble at bits 4n to 4n + 3,
     * used to map each nibble of a message byte.
     */
    private static long mixConstant = 2064737499334935870L;

    // Diffie-Hellman defaults

    private static BigInteger generatorSeven = BigInteger.valueOf(7L);
    /**
     * Built-in Diffie-Hellman moduli for generateDhKey, each a power of two minus a constant.
     * generateDhKey picks the 512-bit one when primeBytes is 64 and the 1024-bit one otherwise.
     */
    private static BigInteger limit512 = BigInteger.valueOf(1L).shiftLeft(512).subtract(BigInteger.valueOf(38117L));
    private static BigInteger limit1024 = BigInteger.valueOf(1L).shiftLeft(1024).subtract(BigInteger.valueOf(1093337L));

    // DER fragments used by the key encoders and PKCS #1 signatures
    static final byte digestInfoPrefix[] = unpackBytes(xorDecodeString(""));

    // Util methods

    // Compare byte arrays a and b, starting at ar and br, for length bytes.
    static boolean regionEquals(byte a[], int ar, byte b[], int br, int length) {
        // Stops at the first mismatch. length finishes below zero only if every byte matched, so a
        // zero length returns true.
        while (--length >= 0 && (a[ar++] == b[br++]))
            ;
        return (length < 0);
    }

    // Return the value of a length-byte big-endian integer at src[off].
    static int readUnsignedBE(byte src[], int off, int length) {
        // Byte k after off lands at shift 8 * (length - 1 - k); length must be at least 1, and
        // with 4 the result can be negative. Example: bytes 02 01 00 with length 3 give 0x020100 =
        // 131328, the value the key decoders compare against for an INTEGER 0 version field.
        int x = 0;
        do {
            x |= (src[off++] & 255) << (--length * 8);
        } while (length > 0);
        return x;
    }

    // Return the unsigned 16-bit big-endian integer at src[off].
    static int readUnsignedShortBE(byte src[], int off) {
        return (src[off] & 255) << 8 | (src[off + 1] & 255);
    }

    // Write a length-byte big-endian integer of value x to dst[off].
    static void writeUnsignedBE(int x, byte dst[], int off, int length) {
        do {
            // Writes the low length bytes of x, most significant first; any higher bytes of x are
            // dropped.
            dst[off++] = (byte) (x >>> (--length * 8));
        } while (length > 0);
    }

    // Write the 32-bit big-endian integer x to dst at off.
    static void writeIntBE(int x, byte dst[], int off) {
        dst[off] = (byte) (x >>> 24);
        dst[off + 1] = (byte) (x >>> 16);
        dst[off + 2] = (byte) (x >>> 8);
        dst[off + 3] = (byte) x;
    }

    // Write the 16-bit big-endian integer x to dst at off.
    static void writeShortBE(int x, byte dst[], int off) {
        dst[off] = (byte) (x >>> 8);
        dst[off + 1] = (byte) x;
    }

    // Return the value of a length-byte little-endian integer at src[off].
    static int readUnsignedLE(byte src[], int off, int length) {
        int x = 0;
        do {
            // Walks from the last byte down, so byte k after off lands at shift 8 * k.
            x |= (src[off + (--length)] & 255) << (length * 8);
        } while (length > 0);
        return x;
    }

    // Return the signed value of the little-endian integer at src[off].
    static int readIntLE(byte src[], int off) {
        return (src[off] & 255) | ((src[off + 1] & 255) << 8) | ((src[off + 2] & 255) << 16) | (src[off + 3] << 24);
    }

    // Write the 32-bit little-endian integer x to dst at off.
    static void writeIntLE(int x, byte dst[], int off) {
        dst[off] = (byte) x;
        dst[off + 1] = (byte) (x >>> 8);
        dst[off + 2] = (byte) (x >>> 16);
        dst[off + 3] = (byte) (x >>> 24);
    }

    // Write the 16-bit little-endian integer x to dst at off.
    static void writeShortLE(int x, byte dst[], int off) {
        dst[off] = (byte) x;
        dst[off + 1] = (byte) (x >>> 8);
    }

    /**
     * Find the next BigInteger prime >= base. If safePrime is set, the result
     * is 2 * p + 1 for the prime p found, and is itself prime.
     */
    private static BigInteger findPrime(BigInteger base, boolean safePrime) {
        BigInteger one = BigInteger.valueOf(1);
        BigInteger two = BigInteger.valueOf(2);

        // The table of the first 512 odd primes is built once, on the first call, and kept in
        // smallPrimes. generateDsaParams reads it directly in its quick search, which calls
        // findPrime first and so never finds it empty.
        if (smallPrimes == null) {
            int allocSize = 512;

            int n = 0;
            int p = 3;
            int nums[] = new int[allocSize];
            int pInc[] = new int[allocSize];
            // pInc[j] tracks p modulo nums[j] as p climbs by 2 from 3, and a candidate is kept
            // when no residue hits zero. The inner loop has no break because every residue must
            // advance with p. Example: at p = 9 the residue for 3 goes (1 + 2) % 3 = 0, so 9 is
            // rejected.
            while (n < allocSize) {
                boolean prime = true;
                for (int j = 0; j < n; ++j) {
                    if ((pInc[j] = (pInc[j] + 2) % nums[j]) == 0)
                        prime = false;
                }
                if (prime)
                    nums[n++] = p;
                p += 2;
            }
            smallPrimes = nums;
        }
        int p0[] = new int[512];

        // p0 holds base modulo each small prime, so each candidate base + pInc is screened with
        // int arithmetic instead of BigInteger division.
        for (int i = 0; i < 512; ++i)
            p0[i] = base.remainder(BigInteger.valueOf(smallPrimes[i])).intValue();

        // Candidates step by 2 from base, so they keep its parity; callers pass odd bases, with
        // the low bit set.
        for (int pInc = -2;;) {
            pInc += 2;
            boolean prime = true;

            for (int j = 0; j < 512; ++j) {
                // A safe-prime candidate is rejected if either trial or 2 * trial + 1 has a small
                // factor.
                if (((p0[j] + pInc) % smallPrimes[j]) == 0
                        || (safePrime && ((2 * (p0[j] + pInc) + 1) % smallPrimes[j]) == 0)) {
                    prime = false;
                    break;
                }
            }
            if (prime) {
                BigInteger trial = base.add(BigInteger.valueOf(pInc));
                BigInteger result = safePrime ? trial.shiftLeft(1).add(one) : trial;
                // Only sieve survivors reach isProbablePrime: trials under 512 bits get certainty
                // 80, larger ones 12. With safePrime, result is tested first and trial only if
                // that passes; without it, result is trial and the second test is skipped.
                int certainty = (trial.bitLength() < 512) ? 80 : 12;

                if (result.isProbablePrime(certainty)
                        && (result == trial || trial.isProbablePrime(certainty)))
                    return result;
            }
        }
    }

    // Return about 1000 * log2(n).
    private static int scaledLog(int n) {
        // Scales n into 64..127 while counting the shift, so the result is 1000 times the integer
        // log plus the table entry for the fraction. Example: n = 200 halves once to 100 with
        // scale 7, giving 7000 + logTable[100 & 63], that is 7000 + logTable[36].
        int scale = 6;
        // Zero returns at once, because shifting it left would never reach 64.
        if (n == 0)
            return 0;
        while (n < 64) {
            n <<= 1;
            scale--;
        }
        while (n >= 128) {
            n >>= 1;
            scale++;
        }
        return (scale * 1000) + logTable[n & 63];
    }

    /**
     * Fill dst[off..off+length), from the end, with entropy collected from the
     * jitter of busy-wait counts between clock ticks. The number of samples
     * needed is re-estimated from how the counts spread over 16 buckets.
     **/
    static void gatherEntropy(byte dst[], int off, int length) {
        gather: for (;;) {
            if (length <= 0)
                return;
            // Hands out buffered bits first, one byte per pass, writing from the end of the range
            // backward. A new sampling batch starts only when fewer than 8 bits remain.
            if (entropyBits >= 8) {
                --length;
                dst[off + length] = (byte) (entropySeed >>> (entropyBits -= 8));
                continue;
            }
            // A new batch clears the seed and the histogram; the sample buffer keeps its old
            // contents.
            entropySeed = 0L;
            int j = 0;
            do {
                timingBuckets[j] = 0;
            } while (++j < 16);
            int entropyPos = entropyBuffer.length - 1;
            int lastI = 0;
            int bitCount = 0;
            int bucketWeight = 0;
            int entropyOdd = 0;

            for (;;) {
                // Spin until the clock ticks
                int i = 0;
                long millis;
                // i counts how many times the clock still reads the same millisecond before it
                // changes. If the tick happened between the first two reads, i is 0 and the sample
                // is taken again, so every sample is at least 1.
                do {
                    millis = System.currentTimeMillis();
                    while (millis == System.currentTimeMillis())
                        ++i;
                } while (i == 0);

                // Each sample adds its low four bits. entropyPos moves down only on every second
                // sample, because entropyOdd alternates 0 and 1, so two samples fill each byte.
                entropyBuffer[entropyPos] = (byte) ((entropyBuffer[entropyPos] << 4) | (i % 16));
                entropyPos -= entropyOdd;
                entropyOdd ^= 1;

                // counts differing by one are taken as the same sample
                if ((lastI - i) * (lastI - i) != 1)
                    lastI = i;
                // bucketWeight is 0 for the first sample after a reset and 1 after that, so the
                // sample that follows a reset is left out of the histogram.
                timingBuckets[lastI % 16] += bucketWeight;
                bucketWeight |= 1;

                // Each time the buffer has been filled from top to bottom, its square modulo
                // mixModulus is folded into entropySeed, and filling restarts at the top.
                if (entropyPos < 0) {
                    BigInteger k = new BigInteger(1, entropyBuffer);
                    entropySeed ^= k.multiply(k).remainder(mixModulus).longValue();
                    entropyPos += entropyBuffer.length;
                    bucketWeight = 0;
                }
                ++bitCount;

                // hopBits sums count * (1000 log2(total) - 1000 log2(count)) over the buckets.
                // That is about 1000 times the histogram's entropy in bits, summed over the
                // samples.
                if (bitCount >= entropyThreshold) {
                    int hopBits = 0;
                    int logCount = scaledLog(bitCount);
                    j = 0;
                    do {
                        int bucket = timingBuckets[j];
                        hopBits += bucket * (logCount - scaledLog(bucket));
                    } while (++j < 16);

                    // The new threshold is the sample count that would yield 96 bits (96000 after
                    // scaling) at the measured rate. Example: 200 samples with hopBits 150000 give
                    // 96000 * 200 / 150000 = 128, which is not above 200, so the batch ends and
                    // releases 64 bits.
                    if ((entropyThreshold = 96000 * bitCount / hopBits) > bitCount) {
                        // When more samples are needed, the threshold grows by 3 if the measured
                        // total exceeds the sample count. Otherwise it is set 32 past the current
                        // count. The histogram weight restarts at zero either way.
                        entropyThreshold = hopBits > bitCount ? entropyThreshold + 3 : bitCount + 32;
                        bucketWeight = 0;
                        continue;
                    }
                    // The last clock reading is folded in as well; entropySeed then holds 64 bits
                    // to hand out.
                    BigInteger k = new BigInteger(1, entropyBuffer);
                    entropySeed ^= k.multiply(k).remainder(mixModulus).longValue() ^ millis;
                    entropyBits = 64;
                    continue gather;
                }
            }
        }
    }

    /**
     * XOR caller-supplied seeding data into poolBuffer, filling the pool with
     * gathered entropy first if that has not been done yet.
     */
    static void mixInEntropy(byte src[], int offset, int length) {
        synchronized (poolBuffer) {
            // The first call seeds the pool: 32 gathered bytes, then the MD5 of all 32 written
            // over the first 16. poolPosition 0 marks the pool as seeded.
            if (poolPosition < 0) {
                gatherEntropy(poolBuffer, 0, 32);
                md5Update(digestState, poolBuffer, 0, 32, poolBuffer, 0);
                poolPosition = 0;
                poolTime = System.currentTimeMillis();
            }
            // Input bytes wrap around the 32-byte pool, so data longer than 32 bytes is XORed over
            // earlier positions. With length 0, src is never read, which lets nextPoolBytes pass
            // null.
            for (int i = 0; i < length; ++i)
                poolBuffer[i % 32] ^= src[offset++];
        }
    }

    /**
     * Produce pseudo-random bytes from the pool. The pool is hashed again every
     * 8 bytes, and every reseedCount bytes fresh entropy is mixed in if some is
     * at hand or the reseed interval has passed.
     */
    static void nextPoolBytes(byte dst[], int offset, int length) {
        synchronized (poolBuffer) {
            // Seeds the pool on first use; synchronized blocks are reentrant, so calling
            // mixInEntropy while holding the same lock does not block.
            if (poolPosition < 0)
                mixInEntropy(null, 0, 0);

            for (int i = 0; i < length; ++i) {
                // poolPosition is incremented first, so the first byte served after seeding is
                // poolBuffer[1]. Only the first eight pool bytes are served, and the pool is
                // rehashed before each byte taken at k == 0.
                int k = (++poolPosition) & 7;

                // A reseed is considered at each multiple of reseedCount. It happens only if
                // gathered bytes are waiting or reseedIntervalMs has passed since poolTime.
                // poolTime is renewed only when a new sampling batch will be needed. The gathered
                // byte is XORed with the old pool byte rather than replacing it.
                if (poolPosition % reseedCount == 0
                        && (entropyBits >= 8 || System.currentTimeMillis() > poolTime + reseedIntervalMs)) {
                    if (entropyBits < 8)
                        poolTime = System.currentTimeMillis();
                    byte b = poolBuffer[k];
                    gatherEntropy(poolBuffer, k, 1);
                    poolBuffer[k] ^= b;
                }
                // The rehash comes after any reseed, so a byte reseeded at k == 0 is mixed by MD5
                // before it is served.
                if (k == 0)
                    md5Update(digestState, poolBuffer, 0, 32, poolBuffer, 0);
                dst[offset++] = poolBuffer[k];
            }
        }
    }

    // Digest methods

    /**
     * Set the initial SHA-1 state into buffer[0..4] and the byte count at
     * buffer[5].
     */
    static int[] sha1Init(int buffer[]) {
        // With a null buffer only 6 ints are allocated; sha1Update reuses the array as its message
        // schedule only when it holds at least 86.
        if (buffer == null)
            buffer = new int[6];
        buffer[0] = 0x67452301;
        buffer[1] = 0xefcdab89;
        buffer[2] = 0x98badcfe;
        buffer[3] = 0x10325476;
        buffer[4] = 0xc3d2e1f0;
        buffer[5] = 0; // digest length
        return buffer;
    }

    /**
     * SHA-1 over src[offset..offset+length). With dst == null only whole
     * blocks are absorbed and the state is saved in buffer; otherwise the
     * message is padded and the 20-byte digest is written to dst. A buffer of
     * at least 86 ints doubles as the message schedule.
     */
    static void sha1Update(int buffer[], byte src[], int offset, int length, byte dst[], int dstOffset) {
        // words counts whole 4-byte words; one to three trailing bytes are read only while
        // padding.
        int words = length / 4;
        boolean lastBlock = false;
        boolean padded = false;
        int h0;
        int h1;
        int h2;
        int h3;
        int h4;
        // digestLength adds the bytes absorbed by earlier calls, so the padding's length field
        // covers the whole message. When state is saved (dst null), a partial final block is read
        // but not compressed, while its bytes still count in buffer[5]; callers saving state
        // therefore pass whole 64-byte blocks.
        int digestLength = length;
        if (buffer != null) {
            h0 = buffer[0];
            h1 = buffer[1];
            h2 = buffer[2];
            h3 = buffer[3];
            h4 = buffer[4];
            digestLength += buffer[5];
        } else {
            h0 = 0x67452301;
            h1 = 0xefcdab89;
            h2 = 0x98badcfe;
            h3 = 0x10325476;
            h4 = 0xc3d2e1f0;
        }
        // The schedule lives in work[6..85], so when buffer is long enough it serves as the work
        // area without touching the state in slots 0 to 5.
        int work[] = (buffer != null && buffer.length >= 86) ? buffer : new int[86];
        do {
            int i;
            // Loads up to sixteen big-endian words into work[6..21]. i ending below 22 means the
            // input ran out inside this block.
            for (i = 6; i < 22 && words > 0; i++) {
                work[i] = (src[offset + 3] & 255) | ((src[offset + 2] & 255) << 8) | ((src[offset + 1] & 255) << 16)
                        | (src[offset] << 24);
                --words;
                offset += 4;
            }
            // there is padding
            if (i < 22) {
                if (dst == null)
                    break;

                if (!padded) {
                    int rem = digestLength % 4;
                    // The marker bit goes right after the last message byte: any trailing bytes
                    // fill the top of the word and the marker bit sits just below them. Example:
                    // rem = 1 with byte 0x61 gives 0x61800000.
                    work[i++] = (rem != 0) ? (readUnsignedBE(src, offset, rem) << ((4 - rem) * 8))
                            | (1 << (31 - rem * 8)) : 0x80000000;

                    // need space for 2 ints at the end
                    if (i == 21)
                        work[21] = 0;
                    padded = true;
                }
                // If the marker left fewer than two free words, this block is compressed as it is,
                // and the next pass writes a block of zeros ending in the length. Example: a
                // 56-byte message puts the marker at work[20], so it needs a second block; a
                // 55-byte one fits in one.
                if (i <= 20) {
                    while (i < 20)
                        work[i++] = 0;
                    // The bit count is digestLength * 8 split over two words; the high word gets
                    // the top three bits of the byte count.
                    work[20] = digestLength >>> 29;
                    work[21] = digestLength << 3;
                    lastBlock = true;
                }
                // Schedule expansion starts at 22, right after the sixteen loaded words.
                i = 22;
            }
            // Expands to 80 words: each is the one-bit left rotation of the XOR of the words 3, 8,
            // 14 and 16 places back.
            do {
                int t = work[i - 3] ^ work[i - 8] ^ work[i - 14] ^ work[i - 16];
                work[i] = t << 1 | t >>> 31;
            } while (++i < 86);

            // Here h0 to h4 act as the working variables and a to e keep the chaining values that
            // are added back after the 80 steps. The four loops use the choose, parity, majority
            // and parity functions, 20 steps each.
            int a = h0;
            int b = h1;
            int c = h2;
            int d = h3;
            int e = h4;
            i = 6;
            do {
                int f = (h0 << 5) | h0 >>> 27;
                f += (h1 & h2 | ~h1 & h3) + h4;
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | h1 >>> 2;
                h1 = h0;
                h0 = f + work[i] + 0x5a827999;
            } while (++i < 26);
            do {
                int f = (h0 << 5) | h0 >>> 27;
                f += (h1 ^ h2 ^ h3) + h4;
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | h1 >>> 2;
                h1 = h0;
                h0 = f + work[i] + 0x6ed9eba1;
            } while (++i < 46);
            do {
                int f = (h0 << 5) | h0 >>> 27;
                f += (h1 & h2 | (h1 | h2) & h3) + h4;
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | h1 >>> 2;
                h1 = h0;
                h0 = f + work[i] + 0x8f1bbcdc;
            } while (++i < 66);
            do {
                int f = (h0 << 5) | h0 >>> 27;
                f += (h1 ^ h2 ^ h3) + h4;
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | h1 >>> 2;
                h1 = h0;
                h0 = f + work[i] + 0xca62c1d6;
            } while (++i < 86);

            h0 += a;
            h1 += b;
            h2 += c;
            h3 += d;
            h4 += e;
        } while (!lastBlock);
        // State is saved only when no digest is written, so a finishing call leaves buffer's state
        // and count as they were.
        if (dst == null) {
            buffer[0] = h0;
            buffer[1] = h1;
            buffer[2] = h2;
            buffer[3] = h3;
            buffer[4] = h4;
            buffer[5] = digestLength;
        } else {
            writeIntBE(h0, dst, dstOffset);
            writeIntBE(h1, dst, dstOffset + 4);
            writeIntBE(h2, dst, dstOffset + 8);
            writeIntBE(h3, dst, dstOffset + 12);
            writeIntBE(h4, dst, dstOffset + 16);
        }
    }

    /**
     * The four step helpers differ only in the boolean function. Each adds it, the message word x
     * and the constant t to a, rotates left by s1 (every call here passes s2 = 32 - s1), and then
     * adds b.
     */
    private static int md5Step1(int a, int b, int c, int d, int x, int s1, int s2, int t) {
        a += ((b & c) | (~b & d)) + x + t;
        return ((a << s1) | (a >>> s2)) + b;
    }

    private static int md5Step2(int a, int b, int c, int d, int x, int s1, int s2, int t) {
        a += ((b & d) | (c & ~d)) + x + t;
        return ((a << s1) | (a >>> s2)) + b;
    }

    private static int md5Step3(int a, int b, int c, int d, int x, int s1, int s2, int t) {
        a += (b ^ c ^ d) + x + t;
        return ((a << s1) | (a >>> s2)) + b;
    }

    private static int md5Step4(int a, int b, int c, int d, int x, int s1, int s2, int t) {
        a += (c ^ (b | ~d)) + x + t;
        return ((a << s1) | (a >>> s2)) + b;
    }

    /**
     * Set the initial MD5 state into buffer[0..3] and the byte count at
     * buffer[4].
     */
    static int[] md5Init(int buffer[]) {
        // A null buffer gets only 5 ints, too short for md5Update to use as its block buffer, so
        // md5Update then allocates one per call.
        if (buffer == null)
            buffer = new int[5];
        buffer[0] = 0x67452301;
        buffer[1] = 0xefcdab89;
        buffer[2] = 0x98badcfe;
        buffer[3] = 0x10325476;
        buffer[4] = 0;
        return buffer;
    }

    /**
     * MD5 over src[offset..offset+length), used like sha1Update(); a buffer of
     * at least 21 ints doubles as the block buffer.
     */
    static void md5Update(int buffer[], byte src[], int offset, int length, byte dst[], int dstOffset) {
        int words = length / 4;
        boolean lastBlock = false;
        boolean padded = false;
        int a;
        int b;
        int c;
        int d;
        int digestLength = length;
        if (buffer != null) {
            a = buffer[0];
            b = buffer[1];
            c = buffer[2];
            d = buffer[3];
            digestLength += buffer[4];
        } else {
            a = 0x67452301;
            b = 0xefcdab89;
            c = 0x98badcfe;
            d = 0x10325476;
        }
        // Message words go in work[5..20], just after the four state words and the byte count.
        int work[] = (buffer != null && buffer.length >= 21) ? buffer : new int[21];
        do {
            int i = 5;
            while (i < 21 && words > 0) {
                // MD5 reads words little-endian, unlike sha1Update.
                work[i++] = readIntLE(src, offset);
                --words;
                offset += 4;
            }
            if (i < 21) {
                if (dst == null)
                    break;

                if (!padded) {
                    int rem = digestLength % 4;
                    // The marker byte goes just above the last message byte. Example: rem = 1 with
                    // byte 0x61 gives 0x00008061.
                    work[i++] = (rem != 0) ? (readUnsignedLE(src, offset, rem) | (0x80 << (rem * 8))) : 0x80;
                    // If the marker took work[19], the length no longer fits, so work[20] is
                    // zeroed and the next pass writes a block of zeros ending in the length.
                    if (i == 20)
                        work[20] = 0;
                    padded = true;
                }
                if (i <= 19) {
                    while (i < 19)
                        work[i++] = 0;
                    // The 64-bit bit count is little-endian: the low word goes in work[19] and the
                    // high word in work[20].
                    work[19] = digestLength << 3;
                    work[20] = digestLength >>> 29;
                    lastBlock = true;
                }
            }
            // The sixteen message words are copied to locals before the rounds, and a2 to d2 keep
            // the chaining values for the final addition.
            int x0 = work[5];
            int x1 = work[6];
            int x2 = work[7];
            int x3 = work[8];
            int x4 = work[9];
            int x5 = work[10];
            int x6 = work[11];
            int x7 = work[12];
            int x8 = work[13];
            int x9 = work[14];
            int x10 = work[15];
            int x11 = work[16];
            int x12 = work[17];
            int x13 = work[18];
            int x14 = work[19];
            int x15 = work[20];
            int a2 = a;
            int b2 = b;
            int c2 = c;
            int d2 = d;

            // Round 1
            a = md5Step1(a, b, c, d, x0, 7, 25, -680876936);
            d = md5Step1(d, a, b, c, x1, 12, 20, -389564586);
            c = md5Step1(c, d, a, b, x2, 17, 15, 606105819);
            b = md5Step1(b, c, d, a, x3, 22, 10, -1044525330);
            a = md5Step1(a, b, c, d, x4, 7, 25, -176418897);
            d = md5Step1(d, a, b, c, x5, 12, 20, 1200080426);
            c = md5Step1(c, d, a, b, x6, 17, 15, -1473231341);
            b = md5Step1(b, c, d, a, x7, 22, 10, -45705983);
            a = md5Step1(a, b, c, d, x8, 7, 25, 1770035416);
            d = md5Step1(d, a, b, c, x9, 12, 20, -1958414417);
            c = md5Step1(c, d, a, b, x10, 17, 15, -42063);
            b = md5Step1(b, c, d, a, x11, 22, 10, -1990404162);
            a = md5Step1(a, b, c, d, x12, 7, 25, 1804603682);
            d = md5Step1(d, a, b, c, x13, 12, 20, -40341101);
            c = md5Step1(c, d, a, b, x14, 17, 15, -1502002290);
            b = md5Step1(b, c, d, a, x15, 22, 10, 1236535329);

            // Round 2
            a = md5Step2(a, b, c, d, x1, 5, 27, -165796510);
            d = md5Step2(d, a, b, c, x6, 9, 23, -1069501632);
            c = md5Step2(c, d, a, b, x11, 14, 18, 643717713);
            b = md5Step2(b, c, d, a, x0, 20, 12, -373897302);
            a = md5Step2(a, b, c, d, x5, 5, 27, -701558691);
            d = md5Step2(d, a, b, c, x10, 9, 23, 38016083);
            c = md5Step2(c, d, a, b, x15, 14, 18, -660478335);
            b = md5Step2(b, c, d, a, x4, 20, 12, -405537848);
            a = md5Step2(a, b, c, d, x9, 5, 27, 568446438);
            d = md5Step2(d, a, b, c, x14, 9, 23, -1019803690);
            c = md5Step2(c, d, a, b, x3, 14, 18, -187363961);
            b = md5Step2(b, c, d, a, x8, 20, 12, 1163531501);
            a = md5Step2(a, b, c, d, x13, 5, 27, -1444681467);
            d = md5Step2(d, a, b, c, x2, 9, 23, -51403784);
            c = md5Step2(c, d, a, b, x7, 14, 18, 1735328473);
            b = md5Step2(b, c, d, a, x12, 20, 12, -1926607734);

            // Round 3
            a = md5Step3(a, b, c, d, x5, 4, 28, -378558);
            d = md5Step3(d, a, b, c, x8, 11, 21, -2022574463);
            c = md5Step3(c, d, a, b, x11, 16, 16, 1839030562);
            b = md5Step3(b, c, d, a, x14, 23, 9, -35309556);
            a = md5Step3(a, b, c, d, x1, 4, 28, -1530992060);
            d = md5Step3(d, a, b, c, x4, 11, 21, 1272893353);
            c = md5Step3(c, d, a, b, x7, 16, 16, -155497632);
            b = md5Step3(b, c, d, a, x10, 23, 9, -1094730640);
            a = md5Step3(a, b, c, d, x13, 4, 28, 681279174);
            d = md5Step3(d, a, b, c, x0, 11, 21, -358537222);
            c = md5Step3(c, d, a, b, x3, 16, 16, -722521979);
            b = md5Step3(b, c, d, a, x6, 23, 9, 76029189);
            a = md5Step3(a, b, c, d, x9, 4, 28, -640364487);
            d = md5Step3(d, a, b, c, x12, 11, 21, -421815835);
            c = md5Step3(c, d, a, b, x15, 16, 16, 530742520);
            b = md5Step3(b, c, d, a, x2, 23, 9, -995338651);

            // Round 4
            a = md5Step4(a, b, c, d, x0, 6, 26, -198630844);
            d = md5Step4(d, a, b, c, x7, 10, 22, 1126891415);
            c = md5Step4(c, d, a, b, x14, 15, 17, -1416354905);
            b = md5Step4(b, c, d, a, x5, 21, 11, -57434055);
            a = md5Step4(a, b, c, d, x12, 6, 26, 1700485571);
            d = md5Step4(d, a, b, c, x3, 10, 22, -1894986606);
            c = md5Step4(c, d, a, b, x10, 15, 17, -1051523);
            b = md5Step4(b, c, d, a, x1, 21, 11, -2054922799);
            a = md5Step4(a, b, c, d, x8, 6, 26, 1873313359);
            d = md5Step4(d, a, b, c, x15, 10, 22, -30611744);
            c = md5Step4(c, d, a, b, x6, 15, 17, -1560198380);
            b = md5Step4(b, c, d, a, x13, 21, 11, 1309151649);
            a = md5Step4(a, b, c, d, x4, 6, 26, -145523070);
            d = md5Step4(d, a, b, c, x11, 10, 22, -1120210379);
            c = md5Step4(c, d, a, b, x2, 15, 17, 718787259);
            b = md5Step4(b, c, d, a, x9, 21, 11, -343485551);

            a += a2;
            b += b2;
            c += c2;
            d += d2;
        } while (!lastBlock);
        // As in sha1Update, the state and byte count are stored only when no digest is produced.
        if (dst == null) {
            buffer[0] = a;
            buffer[1] = b;
            buffer[2] = c;
            buffer[3] = d;
            buffer[4] = digestLength;
        } else {
            writeIntLE(a, dst, dstOffset);
            writeIntLE(b, dst, dstOffset + 4);
            writeIntLE(c, dst, dstOffset + 8);
            writeIntLE(d, dst, dstOffset + 12);
        }
    }

    /**
     * MD2 digest over src[off..off+len), with a 64-byte state in key (state,
     * block, work and checksum). With dst == null only whole 16-byte blocks
     * are absorbed; otherwise the data is padded, the checksum block is
     * processed and the 16-byte digest is written to dst.
     */
    static void cbcMacUpdate(byte key[], byte src[], int off, int len, byte dst[], int dstOff) {
        // When only absorbing, len is rounded down to whole 16-byte blocks, and a call with less
        // than one block does nothing.
        if ((dst == null) && ((len &= ~0xf) == 0)) {
            return;
        }
        byte sbox[] = substitutionTable;
        // Layout of the 64 bytes: hash state at 0..15, the current block at 16..31, the mixing
        // area at 32..47 and the running checksum at 48..63. With a null key a fresh zero state is
        // used.
        byte cbcBuf[] = (key == null) ? new byte[64] : key;
        int subLen = 0;
        int end = len + off;
        do {
            int blockOff = off;
            int n = 16;
            // A short final block is padded with copies of the pad length, 1 to 16. After that,
            // one more pass uses the checksum at 48..63 as the block, and subLen = 48 ends the
            // loop. Example: 20 bytes leave a 4-byte tail padded with twelve bytes of value 12; 16
            // bytes get a whole block of value 16.
            if ((off += 16) > end) {
                if (subLen == 0) {
                    subLen = off - end;
                    int j;
                    n = j = end - blockOff;
                    do {
                        cbcBuf[16 + j] = (byte) subLen;
                    } while (++j < 16);
                } else {
                    src = cbcBuf;
                    blockOff = 48;
                    subLen = 48;
                }
            }

            // In the checksum pass the copy runs within cbcBuf, from bytes 48..63 to 16..31.
            System.arraycopy(src, blockOff, cbcBuf, 16, n);

            // Updates the checksum with each block byte through the substitution table, chained
            // from the previous checksum byte and starting from the last byte of the old checksum.
            // It also sets the mixing area to the state XOR the block.
            int j = 0;
            int last = cbcBuf[63] & 255;
            do {
                int m = cbcBuf[16 + j] & 255;
                last = (cbcBuf[48 + j] ^= sbox[m ^ last]) & 255;
                cbcBuf[32 + j] = (byte) (cbcBuf[j] ^ m);
            } while (++j < 16);

            // Eighteen passes over bytes 0..47. Each byte is XORed with the table entry of the
            // previous result, so the running value t carries through all 48 bytes. After each
            // pass, t is increased by the pass number.
            int t = 0;
            int round = 0;
            do {
                int m = 0;
                do {
                    int m2 = m + 2;
                    t = (cbcBuf[m2] = (byte) (cbcBuf[m2]
                            ^ sbox[(cbcBuf[m + 1] ^= sbox[(cbcBuf[m] ^= sbox[t]) & 255]) & 255])) & 255;
                    m += 3;
                } while (m < 48);
                t = t + round & 255;
            } while (++round < 18);
        } while ((off < end) || ((dst != null) && (subLen != 48)));

        // The digest is the first 16 bytes of the state.
        if (dst != null)
            System.arraycopy(cbcBuf, 0, dst, dstOff, 16);
    }

    // ARC4 methods

    /**
     * Create an ARC4 state (256-byte permutation, then the two indices at 256
     * and 257) from the key bytes at (n + off) % length.
     */
    static byte[] rc4KeySchedule(byte key[], int off, int length) {
        // Bytes 256 and 257 hold the two indices for rc4Crypt and start at zero.
        byte sbox[] = new byte[258];
        int n = 0;
        int m = 0;
        do {
            sbox[n] = (byte) n;
        } while (++n < 256);

        n = 0;
        do {
            // The & 255 mask folds the sum of signed bytes back into 0..255.
            m = m + sbox[n] + key[(n + off) % length] & 255;
            byte tmp = sbox[n];
            sbox[n] = sbox[m];
            sbox[m] = tmp;
        } while (++n < 256);
        return sbox;
    }

    /** Encrypt or decrypt src into dst, advancing the state in sbox. */
    static void rc4Crypt(byte sbox[], byte src[], int off, int length, byte dst[], int dstOff) {
        // length becomes the end offset; a zero length returns before the state is touched.
        if ((length += off) == off)
            return;
        int n = sbox[256] & 255;
        int m = sbox[257] & 255;
        // The in-place and copying loops differ only in whether dst advances with off or with its
        // own offset.
        if (off == dstOff) {
            do {
                byte tmp = sbox[n = n + 1 & 255];
                byte tmp2 = sbox[m = m + tmp & 255];
                byte mb = src[off];
                sbox[m] = tmp;
                sbox[n] = tmp2;
                // tmp and tmp2 are the two swapped values, so their sum indexes the keystream byte
                // without reading the array again.
                dst[off] = (byte) (mb ^ sbox[tmp + tmp2 & 255]);
            } while (++off < length);
        } else {
            do {
                byte tmp = sbox[n = n + 1 & 255];
                byte tmp2 = sbox[m = m + tmp & 255];
                byte mb = src[off];
                sbox[m] = tmp;
                sbox[n] = tmp2;
                dst[dstOff++] = (byte) (mb ^ sbox[tmp + tmp2 & 255]);
            } while (++off < length);
        }
        // Storing the indices back lets the next call continue the keystream where this one
        // stopped.
        sbox[256] = (byte) n;
        sbox[257] = (byte) m;
    }

    // block cipher methods

    /**
     * RC2 key expansion of key[off..off+len) to 64 16-bit words, limited to
     * bits effective key bits.
     */
    static int[] rc2KeySchedule(boolean forw, byte key[], int off, int len, int bits) {
        int keySched[] = new int[64];
        byte nums[] = new byte[128];

        // mask is the effective key length in whole bytes, and 255 % (1 << (8 + bits - 8 * mask))
        // keeps only the effective bits of the byte at 128 - mask. Example: bits = 63 gives mask 8
        // and a byte mask of 127; bits = 40 gives 5 and 255.
        int mask = (bits + 7) / 8;
        System.arraycopy(key, off, nums, 0, len);

        // Extends the key to 128 bytes, each new byte being the table entry for the previous byte
        // plus the byte len places back. len must therefore lie between 1 and 128.
        int n = len;
        do {
            nums[n] = hashTable[nums[n - 1] + nums[n - len] & 0xFF];
        } while (++n < 128);

        // cut to the effective key bits
        nums[128 - mask] = hashTable[nums[128 - mask] & (255 % (1 << (8 + bits - 8 * mask)))];

        // Works down from 127 - mask, replacing each byte with the table entry for the XOR of its
        // successor and the byte mask places on.
        n = 127 - mask;
        do {
            nums[n] = hashTable[(nums[n + 1] ^ nums[n + mask]) & 0xFF];
        } while (--n >= 0);

        // Byte pairs become little-endian 16-bit key words.
        n = 0;
        do {
            keySched[n / 2] = (nums[n] & 255) + 256 * (nums[n + 1] & 255);
            n += 2;
        } while (n < 128);
        return keySched;
    }

    /** RC2 encipher/decipher of src[off..off+len) into dst. Use null IV for ECB. */
    static void rc2Crypt(boolean encrypt, int key[], byte iv[], byte src[], int off, int len, byte dst[],
            int dstOff) {
        // k1 to k4 hold the chaining block (first the IV, then the last ciphertext block) as
        // 16-bit words. x1 to x4 keep the current ciphertext during decryption so it can become
        // the next chaining block.
        int k1 = 0;
        int k2 = 0;
        int k3 = 0;
        int k4 = 0;
        int x1 = 0;
        int x2 = 0;
        int x3 = 0;
        int x4 = 0;
        if (iv != null) {
            k1 = readUnsignedLE(iv, 0, 2);
            k2 = readUnsignedLE(iv, 2, 2);
            k3 = readUnsignedLE(iv, 4, 2);
            k4 = readUnsignedLE(iv, 6, 2);
        }
        int end = len + off;
        // Works in 8-byte blocks, so len is taken as a multiple of 8.
        while (off < end) {
            int mask1 = src[off] & 255 | (src[off + 1] & 255) << 8;
            int mask2 = src[off + 2] & 255 | (src[off + 3] & 255) << 8;
            int mask3 = src[off + 4] & 255 | (src[off + 5] & 255) << 8;
            int mask4 = src[off + 6] & 255 | (src[off + 7] & 255) << 8;
            off += 8;
            if (encrypt) {
                if (iv != null) {
                    mask1 ^= k1;
                    mask2 ^= k2;
                    mask3 ^= k3;
                    mask4 ^= k4;
                }
                int rounds = 0;
                int j = 0;
                while (true) {
                    // Each step adds a key word and a bitwise choice of two other words, then
                    // rotates the 16-bit word left by 1, 2, 3 or 5. Masking t to 16 bits before
                    // the right shift keeps bits above 16 from feeding down; those bits never
                    // reach the low 16 and are dropped on output.
                    int t = mask1 + (key[j] + (mask4 & mask3) + (~mask4 & mask2));
                    mask1 = t << 1 | (t & 65535) >>> 15;
                    t = mask2 + (key[j + 1] + (mask1 & mask4) + (~mask1 & mask3));
                    mask2 = t << 2 | (t & 65535) >>> 14;
                    t = mask3 + (key[j + 2] + (mask2 & mask1) + (~mask2 & mask4));
                    mask3 = t << 3 | (t & 65535) >>> 13;
                    t = mask4 + (key[j + 3] + (mask3 & mask2) + (~mask3 & mask1));
                    mask4 = t << 5 | (t & 65535) >>> 11;
                    j += 4;
                    // a mashing round follows the 5th and 11th mixing rounds
                    if ((rounds += 2) >= 10) {
                        rounds -= 11;
                        if (j != 64) {
                            mask1 += key[mask4 & 63];
                            mask2 += key[mask1 & 63];
                            mask3 += key[mask2 & 63];
                            mask4 += key[mask3 & 63];
                            continue;
                        }
                        // In CBC mode the new ciphertext block becomes the chaining value for the
                        // next block.
                        if (iv != null) {
                            k1 = mask1;
                            k2 = mask2;
                            k3 = mask3;
                            k4 = mask4;
                        }
                        break;
                    }
                }
            } else {
                if (iv != null) {
                    x1 = mask1;
                    x2 = mask2;
                    x3 = mask3;
                    x4 = mask4;
                }
                int s = 63;
                int rounds = 0;
                while (true) {
                    // Undoes the mixing steps from key word 63 downward: rotate right, then
                    // subtract the key word and the same choice term.
                    mask4 = (mask4 << 11 | (mask4 & 65535) >>> 5) - key[s] - ((mask3 & mask2) + (~mask3 & mask1));
                    mask3 = (mask3 << 13 | (mask3 & 65535) >>> 3) - key[s - 1] - ((mask2 & mask1) + (~mask2 & mask4));
                    mask2 = (mask2 << 14 | (mask2 & 65535) >>> 2) - key[s - 2] - ((mask1 & mask4) + (~mask1 & mask3));
                    mask1 = (mask1 << 15 | (mask1 & 65535) >>> 1) - key[s - 3] - ((mask4 & mask3) + (~mask4 & mask2));
                    s -= 4;
                    if ((rounds += 2) >= 10) {
                        rounds -= 11;
                        if (s >= 0) {
                            mask4 -= key[mask3 & 63];
                            mask3 -= key[mask2 & 63];
                            mask2 -= key[mask1 & 63];
                            mask1 -= key[mask4 & 63];
                            continue;
                        }
                        // XOR with the previous chaining block restores the plaintext, and the
                        // saved ciphertext then becomes the chaining block.
                        if (iv != null) {
                            mask1 ^= k1;
                            mask2 ^= k2;
                            mask3 ^= k3;
                            mask4 ^= k4;
                            k1 = x1;
                            k2 = x2;
                            k3 = x3;
                            k4 = x4;
                        }
                        break;
                    }
                }
            }
            dst[dstOff] = (byte) mask1;
            dst[dstOff + 1] = (byte) (mask1 >>> 8);
            dst[dstOff + 2] = (byte) mask2;
            dst[dstOff + 3] = (byte) (mask2 >>> 8);
            dst[dstOff + 4] = (byte) mask3;
            dst[dstOff + 5] = (byte) (mask3 >>> 8);
            dst[dstOff + 6] = (byte) mask4;
            dst[dstOff + 7] = (byte) (mask4 >>> 8);
            dstOff += 8;
        }
        // The final chaining block is written back to iv, so consecutive calls continue one CBC
        // stream.
        if (iv != null) {
            iv[0] = (byte) k1;
            iv[1] = (byte) (k1 >>> 8);
            iv[2] = (byte) k2;
            iv[3] = (byte) (k2 >>> 8);
            iv[4] = (byte) k3;
            iv[5] = (byte) (k3 >>> 8);
            iv[6] = (byte) k4;
            iv[7] = (byte) (k4 >>> 8);
        }
    }

    /**
     * DES key schedule for key[off..off+len), 8 bytes per DES key; with
     * several keys each following one runs in the opposite direction.
     */
    static int[] desKeySchedule(boolean encrypt, byte key[], int off, int len) {
        int bits[] = sboxBits;
        // Each 8-byte key yields 32 ints, two per round.
        int keySched[] = new int[len * 4];
        int pos = 0;
        boolean forward = encrypt;
        do {
            int left = readIntLE(key, off + pos);
            int right = readIntLE(key, off + pos + 4);

            // These delta swaps rearrange the key bits so that c and d end up as the two 28-bit
            // halves the rounds rotate.
            int temp = ((right >>> 4) ^ left) & 0x0F0F0F0F;
            left ^= temp;
            right ^= temp << 4;

            temp = ((left << 18) ^ left) & 0xcccc0000;
            left ^= temp ^ (temp >>> 18);

            temp = ((right << 18) ^ right) & 0xcccc0000;
            right ^= temp ^ (temp >>> 18);

            temp = ((right >>> 1) ^ left) & 0x55555555;
            left ^= temp;
            right ^= temp << 1;

            temp = ((left >>> 8) ^ right) & 0x00FF00FF;
            right ^= temp;
            left ^= temp << 8;

            temp = ((right >>> 1) ^ left) & 0x55555555;
            left ^= temp;
            right ^= temp << 1;

            int d = (right << 16 & 0xff0000) | (right & 0xff00) | (right >> 16 & 0xff) | (left >> 4 & 0xf000000);
            int c = left & 0xfffffff;

            int round = 0;
            do {
                // 32508 has one bit per round, and a set bit rotates both halves by two instead of
                // one. Example: round 0 has bit 0 clear and rotates by 1; round 2 has bit 2 set
                // and rotates by 2.
                int shift = ((32508 >> round) & 1) == 1 ? 2 : 1;
                c = (c >>> shift | c << (28 - shift)) & 0xfffffff;
                // Each 28-bit half is split into four 6-bit groups, and sboxBits maps each group
                // to its subkey bits through its own 64-entry block: c uses blocks 0 to 3 and d
                // blocks 4 to 7.
                int lowBits = bits[c & 0x3f] | bits[0x40 | (c >> 6 & 3) | (c >> 7 & 0x3c)]
                        | bits[0x80 | (c >> 13 & 0xf) | (c >> 14 & 0x30)]
                        | bits[0xc0 | (c >> 20 & 1) | (c >> 21 & 6) | (c >> 22 & 0x38)];
                d = (d >>> shift | d << (28 - shift)) & 0xfffffff;
                int highBits = bits[0x100 | (d & 0x3f)] | bits[0x140 | (d >> 7 & 3) | (d >> 8 & 0x3c)]
                        | bits[0x180 | (d >> 15 & 0x3f)] | bits[0x1c0 | (d >> 21 & 0xf) | (d >> 22 & 0x30)];
                // Decryption mirrors pos, so the last key's rounds are stored first. forward
                // alternates per key, so three keys run forward, reversed, forward when
                // encrypting, and the mirror image when decrypting.
                int idx = (encrypt ? pos : len - pos - 8) * 4 + (forward ? round : 15 - round) * 2;
                // Each round's pair combines 16 bits from the c side and 16 from the d side. The
                // second word is rotated left by 4; when desCrypt rotates its input XOR this word
                // right by 4, the key bits return to their computed positions.
                keySched[idx] = highBits << 16 | lowBits & 0xffff;
                int t = lowBits >>> 16 | highBits & ~0xffff;
                keySched[idx + 1] = t << 4 | t >>> 28;
            } while (++round < 16);
            forward = !forward;
            pos += 8;
        } while (pos < len);
        return keySched;
    }

    /**
     * DES/3DES encipher/decipher of src[srcOff..srcOff+end). Use null IV for
     * ECB.
     */
    static void desCrypt(boolean encrypt, int keySched[], byte iv[], byte src[], int srcOff, int end, byte dst[],
            int dstOff) {

        // wordTableA and wordTableB merge the S-box lookups with the following permutation. Each
        // is indexed by a 6-bit group plus fixed high bits that choose one of four 64-entry
        // quarters.
        int ipLow[] = wordTableA;
        int ipHigh[] = wordTableB;
        int h = 0;
        int l = 0;
        int floaterh = 0;
        int floaterl = 0;
        // keySched length picks the variant: 32 ints run one DES pass, and 96 run three passes
        // with the halves swapped between them. The length must be a multiple of 32.
        int keyLength = keySched.length;
        if (iv != null) {
            h = readIntLE(iv, 0);
            l = readIntLE(iv, 4);
        }
        end += srcOff;

        while (srcOff < end) {
            int n = readIntLE(src, srcOff);
            int m = readIntLE(src, srcOff + 4);
            srcOff += 8;

            if (iv != null) {
                if (encrypt) {
                    n ^= h;
                    m ^= l;
                } else {
                    // During CBC decryption the ciphertext block is kept so it can become the next
                    // chaining value.
                    floaterh = n;
                    floaterl = m;
                }
            }
            // Initial permutation, done as delta swaps on the two 32-bit halves.
            int temp = ((m >>> 4) ^ n) & 0x0F0F0F0F;
            n ^= temp;
            m ^= temp << 4;

            temp = ((n >>> 16) ^ m) & 0xFFFF;
            m ^= temp;
            n ^= temp << 16;

            temp = ((m >>> 2) ^ n) & 0x33333333;
            n ^= temp;
            m ^= temp << 2;

            temp = ((n >>> 8) ^ m) & 0x00FF00FF;
            m ^= temp;
            n ^= temp << 8;

            temp = ((m >>> 1) ^ n) & 0x55555555;
            n ^= temp;
            m ^= temp << 1;

            // Both halves are rotated left by one before the rounds and right by one after them.
            int right = m << 1 | m >>> 31;
            int left = n << 1 | n >>> 31;

            int j = 32;
            int half;
            while (true) {
                half = right;
                int kIdx = j - 32;
                // Each iteration runs two rounds with four key words. ORing 0xc040c040 and
                // 0x80008000 sets fixed top bits so each 6-bit group lands in its own quarter: k
                // indexes quarters 0x40 and 0xc0 of both tables, k2 quarters 0x00 and 0x80. The
                // eight lookups are XORed into the other half.
                do {
                    int t = left ^ keySched[kIdx + 1];
                    int k = t >>> 4 | t << 28 | 0xc040c040;
                    int k2 = left ^ keySched[kIdx] | 0x80008000;
                    half ^= ipLow[k & 0x7f] | ipLow[(k >>> 8) & 0xFF] | ipHigh[(k >>> 16) & 0x7f] | ipHigh[k >>> 24]
                            | ipLow[k2 & 0x3F] | ipLow[(k2 >>> 8) & 0xbf] | ipHigh[(k2 >>> 16) & 0x3f]
                            | ipHigh[(k2 >>> 24) & 0xbf];
                    t = half ^ keySched[kIdx + 3];
                    k = t >>> 4 | t << 28 | 0xc040c040;
                    k2 = half ^ keySched[kIdx + 2] | 0x80008000;
                    left ^= ipLow[k & 0x7f] | ipLow[(k >>> 8) & 0xFF] | ipHigh[(k >>> 16) & 0x7f] | ipHigh[k >>> 24]
                            | ipLow[k2 & 0x3F] | ipLow[(k2 >>> 8) & 0xbf] | ipHigh[(k2 >>> 16) & 0x3f]
                            | ipHigh[(k2 >>> 24) & 0xbf];
                    kIdx += 4;
                } while (kIdx < j);

                // After sixteen rounds, remaining key words mean another DES pass, with the halves
                // swapped first.
                j += 32;
                if (j > keyLength)
                    break;
                right = left;
                left = half;
            }

            n = half >>> 1 | half << 31;
            m = left >>> 1 | left << 31;

            // Final permutation: the initial swaps undone in reverse order.
            temp = ((m >>> 1) ^ n) & 0x55555555;
            n ^= temp;
            m ^= temp << 1;

            temp = ((n >>> 8) ^ m) & 0x00FF00FF;
            m ^= temp;
            n ^= temp << 8;

            temp = ((m >>> 2) ^ n) & 0x33333333;
            n ^= temp;
            m ^= temp << 2;

            temp = ((n >>> 16) ^ m) & 0xFFFF;
            m ^= temp;
            n ^= temp << 16;

            temp = ((m >>> 4) ^ n) & 0x0F0F0F0F;
            n ^= temp;
            m ^= temp << 4;

            // When encrypting, the ciphertext becomes the next chaining value; when decrypting,
            // XOR with the previous one restores the plaintext.
            if (iv != null) {
                if (encrypt) {
                    h = n;
                    l = m;
                } else {
                    n ^= h;
                    m ^= l;
                    h = floaterh;
                    l = floaterl;
                }
            }
            // With dst null only the chaining value advances, which leaves the last ciphertext
            // block in iv without writing any output.
            if (dst != null) {
                writeIntLE(n, dst, dstOff);
                writeIntLE(m, dst, dstOff + 4);
                dstOff += 8;
            }
        }

        if (iv != null) {
            writeIntLE(h, iv, 0);
            writeIntLE(l, iv, 4);
        }
    }

    // Public key methods

    /**
     * RSA operation on src[offset..offset+length) with padding type 0 (none),
     * 1 or 2 (PKCS #1 block types) or 3 (signature redundancy). Returns null
     * if the padding does not check out.
     */
    static byte[] rsaCrypt(boolean encrypt, int type, BigInteger key[], byte src[], int offset, int length) {
        int keyParams = key.length;
        // A key with fewer than 4 entries is used as [n, exponent]; a longer one uses the primes
        // at key[3] and key[4] and the CRT values at key[5..7]. For a CRT key, keyLength is the
        // sum of the two primes' bit lengths.
        int keyLength = (keyParams < 4) ? key[0].bitLength() : key[3].bitLength() + key[4].bitLength();
        int keyBytes = (keyLength + 7) / 8;
        byte padded[];
        // Only type 3 encryption goes through oaepEncode; type 3 decryption takes the other branch
        // and just right-aligns the input.
        if ((type == 3) && (encrypt || type != 3)) {
            padded = oaepEncode(src, offset, length, keyLength);
            if (padded == null)
                return null;
        } else {
            padded = new byte[keyBytes];
            // The input is right-aligned in a zeroed keyBytes buffer, so byte 0 stays 0 and byte 1
            // takes the block type.
            System.arraycopy(src, offset, padded, keyBytes - length, length);
            if (encrypt && (type != 0)) {
                int ps = keyBytes - length - 1;
                padded[1] = (byte) type;
                int r = 0;
                int i = 2;
                // Fills bytes 2 to ps - 1 from r, low byte first. When r yields a zero byte, type
                // 2 draws a new random int and type 1 switches to -1, so type 1 padding is all
                // 0xFF. The separator at ps is the zero left from allocation.
                while (i < ps) {
                    // no zero bytes in the padding string
                    if ((padded[i] = (byte) r) == 0) {
                        r = (type == 2) ? random.nextInt() : -1;
                        continue;
                    }
                    r >>>= 8;
                    i++;
                }
            }
        }
        BigInteger mi = new BigInteger(1, padded);
        BigInteger mo;
        if (keyParams > 3) {
            // CRT result: q1 + q * ((p1 - q1) * key[7] mod p), with key[7] the inverse of q modulo
            // p. Adding key[3] keeps p1 - q1 from going negative, since q1 < q < p when key[3] is
            // the larger prime, as fillRsaParams and generateRsaKey arrange.
            BigInteger p1 = mi.remainder(key[3]).modPow(key[5], key[3]);
            BigInteger q1 = mi.remainder(key[4]).modPow(key[6], key[4]);
            mo = p1.add(key[3]).subtract(q1).multiply(key[7]).remainder(key[3]).multiply(key[4]).add(q1);
        } else {
            mo = mi.modPow(key[1], key[0]);
        }
        // For type 3 the result is replaced by n minus it: when verifying if it is not 6 modulo
        // 16, and when signing if it is above n / 2. Signatures are thus the smaller of the two
        // values, and verification accepts either.
        if ((type == 3) && ((!encrypt && !mo.remainder(BigInteger.valueOf(16L)).equals(BigInteger.valueOf(6L)))
                || (encrypt && mo.multiply(BigInteger.valueOf(2L)).compareTo(key[0]) == 1))) {
            mo = key[0].subtract(mo);
        }
        // toByteArray can add a leading sign byte or come out shorter than the key; the steps
        // below handle both.
        byte out[] = mo.toByteArray();
        int dstStart = 0;
        int size;
        int start;
        if (!encrypt && type != 3) {
            if (type == 0) {
                // Type 0 drops only a sign byte.
                start = (out[0] == 0) && (out.length > 1) ? 1 : 0;
                size = out.length - start;
            } else {
                // Decrypted types 1 and 2 start with the type byte, since the leading zero byte
                // vanishes in toByteArray. The loop then skips padding up to the zero separator,
                // requiring 0xFF for type 1. If no data follows the separator, or there is no
                // separator, the result is null.
                if (out[0] != type)
                    return null;
                start = 1;
                while ((start < out.length) && (out[start++] != 0))
                    if ((type == 1) && (out[start - 1] != (byte) 0xFF))
                        return null;
                size = out.length - start;
                if (size == 0)
                    return null;
            }
        } else {
            // Encryption and type 3 results are sized to keyBytes: a sign byte is skipped, and a
            // short result gets leading zeros through dstStart. Example: keyBytes 128 with a
            // 127-byte out gives dstStart 1 and a zero first byte.
            size = keyBytes;
            start = out.length - keyBytes;
            if (start == 0)
                return out;
            if (start < 0) {
                dstStart = -start;
                start = 0;
            }
        }
        byte result[] = new byte[size];
        System.arraycopy(out, start, result, dstStart, size - dstStart);
        return result;
    }

    /** RSA sign src[off..off+len). */
    static byte[] rsaSign(BigInteger key[], byte src[], int off, int len) {
        // Type 3 signing: redundancy encoding, the private operation, then the smaller of the
        // result and n minus it.
        return rsaCrypt(true, 3, key, src, off, len);
    }

    /** RSA verify the signature sa against hash. */
    static boolean rsaVerify(BigInteger key[], byte hash[], int hashOff, int hLen, byte sa[], int saOff, int saLen) {
        // Recovers the encoded value with the public key and compares it with a fresh encoding of
        // hash sized from key[0]; any length difference fails.
        byte src1[] = rsaCrypt(false, 3, key, sa, saOff, saLen);
        byte src2[] = oaepEncode(hash, hashOff, hLen, key[0].bitLength());
        if ((src2.length == src1.length) && regionEquals(src2, 0, src1, 0, src1.length))
            return true;
        return false;
    }

    /**
     * Signature redundancy encoding of src[off..off+len) for a key of the
     * given bit length: each message byte is followed by a byte made from a
     * nibble permutation of it, the message boundary is marked, the top bit is
     * set and the last nibble is 6. Returns null if the message is too long.
     */
    static byte[] oaepEncode(byte src[], int off, int len, int byteLength) {
        // The parameter byteLength carries a bit count. Reducing it by one makes the encoded value
        // one bit shorter than the modulus, so it stays below n.
        byteLength--;
        // Each message byte takes 16 bits of output. Example: a 1024-bit key accepts up to 64
        // bytes, since 64 * 16 = 1024 is within 1023 + 3.
        if (len * 16 > byteLength + 3)
            return null;

        byte tmp[] = new byte[(byteLength + 7) / 8];

        // Message bytes fill every second byte from the end, last message byte at the very end,
        // repeating cyclically when the output is longer than 2 * len.
        for (int i = 0; i < tmp.length / 2; ++i)
            tmp[tmp.length - 1 - (2 * i)] = src[(off + len - 1) - (i % len)];

        // With an odd output length, byte 0 takes the next message byte in the same cycle.
        if ((tmp.length & 1) != 0)
            tmp[0] = src[(off + len - 1) - (tmp.length / 2 % len)];

        // The byte before each message byte is its nibble mapping through mixConstant: the high
        // nibble comes from the high nibble of the message byte, the low nibble from the low one.
        for (int i = 0; i < tmp.length / 2; ++i) {
            int j = tmp.length - 1 - (i * 2);
            tmp[j - 1] = (byte) (((mixConstant >> ((tmp[j] >>> 2) & 0x3C)) & 15) << 4
                    | ((mixConstant >> ((tmp[j] & 15) << 2)) & 15));
        }

        // Flipping the low bit of the mapped byte paired with the first message byte, in its last
        // copy, marks where the message starts.
        tmp[tmp.length - 2 * len] ^= 1;

        // Clears the bits above the reduced count and sets the top remaining bit. Example: 1023
        // bits give topBits 7, mask 0x7F and top bit 0x40; with topBits 0, no mask is applied and
        // bit 0x80 is set.
        int topBits = byteLength % 8;
        if (topBits > 0)
            tmp[0] &= (byte) ((1 << topBits) - 1);
        tmp[0] |= 1 << ((topBits - 1 + 8) % 8);

        // The last byte becomes its low nibble followed by 6, the value rsaCrypt checks modulo 16
        // when verifying.
        tmp[tmp.length - 1] = (byte) ((tmp[tmp.length - 1] << 4) | 6);

        return tmp;
    }

    // Fill in the missing values of an RSA private key from its primes and
    // exponents, making key[3] the larger prime.
    static void fillRsaParams(BigInteger key[]) {
        // Swapping the primes also swaps their exponents and clears key[7], which was the inverse
        // for the old order.
        if (key[3].compareTo(key[4]) < 0) {
            BigInteger temp = key[3];
            key[3] = key[4];
            key[4] = temp;
            temp = key[5];
            key[5] = key[6];
            key[6] = temp;
            key[7] = null;
        }
        // key[7] is key[4] inverted modulo key[3], the form the CRT step in rsaCrypt uses.
        if (key[7] == null)
            key[7] = key[4].modInverse(key[3]);
        if (key[0] == null)
            key[0] = key[3].multiply(key[4]);
        // The private exponent at key[1] is derived from the public exponent at key[2] modulo (p -
        // 1)(q - 1).
        if (key[1] == null) {
            key[1] = key[2].modInverse((key[3].subtract(BigInteger.valueOf(1))).multiply(key[4].subtract(BigInteger.valueOf(1))));
        }
        if (key[5] == null)
            key[5] = key[1].remainder(key[3].subtract(BigInteger.valueOf(1)));
        if (key[6] == null)
            key[6] = key[1].remainder(key[4].subtract(BigInteger.valueOf(1)));
    }

    /**
     * Generate an RSA key with a modulus of modulusBytes bytes, with optional
     * CRT parameters. Might take a long long time!
     */
    static BigInteger[] generateRsaKey(int modulusBytes, boolean crtMode, boolean bigExponent) {
        BigInteger one = BigInteger.valueOf(1);
        // Each prime gets half the modulus bits. Example: 128 bytes give 512-bit primes and a
        // 1024-bit modulus.
        int primeBits = modulusBytes * 4;
        byte mi[] = new byte[primeBits / 8];
        BigInteger result[] = new BigInteger[crtMode ? 8 : 3];
        BigInteger exponent;
        result[2] = exponent = BigInteger.valueOf(bigExponent ? 65537 : 3);
        BigInteger temp = null;
        for (;;) {
            nextPoolBytes(mi, 0, mi.length);

            // Set the two top bits and make it odd
            mi[0] |= 0xc0;
            // With the top two bits set, each prime is at least three quarters of 2^primeBits, so
            // the product of two such primes reaches 2 * primeBits bits.
            mi[mi.length - 1] |= 1;
            BigInteger candPrime = findPrime(new BigInteger(1, mi), false);
            // Rejects candidates that grew past primeBits in findPrime, and primes whose p - 1
            // shares a factor with the exponent, since the exponent must be invertible modulo (p -
            // 1)(q - 1).
            if (candPrime.bitLength() <= primeBits && exponent.gcd(candPrime.subtract(one)).equals(one)) {
                // The first accepted prime waits in temp. If the product falls short, temp is kept
                // and only the second prime is searched again.
                if (temp == null) {
                    temp = candPrime;
                    continue;
                }
                if ((result[0] = temp.multiply(candPrime)).bitLength() == primeBits * 2) {
                    result[1] = exponent.modInverse((temp.subtract(one)).multiply(candPrime.subtract(one)));
                    // The CRT layout matches fillRsaParams: larger prime first, then d mod (p -
                    // 1), d mod (q - 1), and the smaller prime inverted modulo the larger.
                    if (crtMode) {
                        if (temp.compareTo(candPrime) < 0) {
                            BigInteger tmp = temp;
                            temp = candPrime;
                            candPrime = tmp;
                        }
                        result[3] = temp;
                        result[4] = candPrime;
                        result[5] = result[1].remainder(temp.subtract(one));
                        result[6] = result[1].remainder(candPrime.subtract(one));
                        result[7] = candPrime.modInverse(temp);
                    }
                    return result;
                }
            }
        }
    }

    // Diffie-Hellman methods

    /**
     * Generate a Diffie-Hellman key [p, g, public value, private value]; with
     * no base given, a built-in 512 or 1024 bit prime and generator 7 are used.
     */
    static BigInteger[] generateDhKey(BigInteger base, BigInteger g, int primeBytes, boolean nz) {
        BigInteger result[] = new BigInteger[4];

        if (base == null) {
            g = generatorSeven;
            base = (primeBytes == 64) ? limit512 : limit1024;
        }
        // The private value has p's byte length, but byte 0 is left zero, so it is at least 8 bits
        // shorter than p.
        byte mi[] = new byte[(base.bitLength() + 7) / 8];
        nextPoolBytes(mi, 1, mi.length - 1);
        result[1] = g;
        result[3] = new BigInteger(1, mi);
        result[0] = base;
        result[2] = g.modPow(result[3], base);
        return result;
    }

    /** Return the Diffie-Hellman shared secret */
    static byte[] computeSharedSecret(BigInteger dh_params[], BigInteger dh, boolean merge) {
        // Raises the peer's value to the private value in dh_params[3] modulo p. A sign byte from
        // toByteArray is dropped, and no leading zeros are added, so the result can be shorter
        // than p.
        byte src[] = dh.modPow(dh_params[3], dh_params[0]).toByteArray();
        if (src[0] == 0) {
            byte tmp[] = src;
            src = new byte[tmp.length - 1];
            System.arraycopy(tmp, 1, src, 0, src.length);
        }
        return src;
    }

    // DSA methods

    // Generate DSA parameters [p, q, g, seed, counter] for a p of primeBytes
    // bytes, or check a given seed and counter; returns null if they do not
    // produce the parameters.
    static BigInteger[] generateDsaParams(int primeBytes, BigInteger seed, int counter) {
        // l is the position of p's top bit and n the number of 160-bit SHA-1 blocks beyond the
        // first. Example: 64 bytes give l = 511 and n = 3, and b2 = 2^31 keeps 31 bits of the last
        // hash.
        int l = primeBytes * 8 - 1;
        int n = l / 160;
        byte mi[] = new byte[20];
        byte magic[] = new byte[20];
        BigInteger one = BigInteger.valueOf(1);
        BigInteger b2 = one.shiftLeft(l - (n * 160));
        BigInteger results[] = new BigInteger[5];
        int buffer[] = new int[86];
        // The quick search (no seed, counter 0) takes the next prime above the hash as q and
        // sieves for p. It skips the reproducible seed-and-counter search and leaves slots 3 and 4
        // null.
        boolean quickSearch = (seed == null) && (counter == 0);

        search: for (;;) {
            BigInteger domainSeed;
            if (seed == null) {
                nextPoolBytes(mi, 0, 20);
                domainSeed = new BigInteger(1, mi);
            } else {
                domainSeed = seed;
            }
            // Find q from SHA-1(seed) ^ SHA-1(seed + 1)
            for (;;) {
                // The seed's bytes are right-aligned in 20 bytes, dropping a sign byte and
                // zero-filling on the left.
                byte raw[] = domainSeed.toByteArray();
                int i = raw.length;
                int j = 19;
                do {
                    mi[j] = (--i >= 0) ? raw[i] : (byte) 0;
                } while (--j >= 0);
                sha1Update(sha1Init(buffer), mi, 0, 20, mi, 0);

                BigInteger t2 = domainSeed.add(one);
                // magic holds seed + 1 modulo 2 to the seed's bit length: when the addition
                // carries into a new bit, all 20 bytes are zero.
                i = (t2.bitLength() > domainSeed.bitLength()) ? 0 : (raw = t2.toByteArray()).length;

                j = 19;
                do {
                    magic[j] = (--i >= 0) ? raw[i] : (byte) 0;
                } while (--j >= 0);
                sha1Update(sha1Init(buffer), magic, 0, 20, magic, 0);

                j = 0;
                do {
                    mi[j] ^= magic[j];
                } while (++j < 20);
                // Setting the top and bottom bits makes q an odd 160-bit number.
                mi[0] |= 0x80;
                mi[19] |= 1;
                BigInteger q = new BigInteger(1, mi);
                if (quickSearch) {
                    results[1] = findPrime(q, false);
                    break;
                }
                results[1] = q;
                // With a given seed, q must be prime on the first try or the parameters are
                // rejected; a random seed just moves on to seed + 1.
                if (q.isProbablePrime(80))
                    break;
                if (seed != null)
                    return null;
                domainSeed = domainSeed.add(one);
            }

            BigInteger p = null;
            // Hash inputs for p are seed + a + k modulo 2 to the seed's bit length. a starts at 2
            // and grows by n + 1 per counter, so a given counter reproduces its offset as counter
            // * (n + 1) + 2.
            BigInteger seedModulus = one.shiftLeft(domainSeed.bitLength());
            BigInteger b3 = one.shiftLeft(l);
            int count;
            int a;
            if (seed == null) {
                count = 0;
                a = 2;
            } else {
                count = counter;
                a = counter * (n + 1) + 2;
            }
            for (;;) {
                for (int k = 0;; ++k) {
                    byte raw[] = domainSeed.add(BigInteger.valueOf(a + k)).remainder(seedModulus).toByteArray();
                    int i = raw.length;
                    int j = 19;
                    do {
                        mi[j] = (--i >= 0) ? raw[i] : (byte) 0;
                    } while (--j >= 0);
                    sha1Update(sha1Init(buffer), mi, 0, 20, mi, 0);

                    BigInteger d = new BigInteger(1, mi);
                    if (k != n) {
                        // p collects the hashes as 160-bit digits, the k-th shifted by 160 * k.
                        p = (k == 0) ? d : p.add(d.multiply(one.shiftLeft(k * 160)));
                        continue;
                    }
                    // The last hash is cut to b2's bits and 2^l is added, giving a candidate of l
                    // + 1 bits.
                    p = p.add(d.remainder(b2).multiply(one.shiftLeft(k * 160))).add(b3);
                    // Adjust so that p = 1 (mod 2q)
                    results[0] = p.subtract(p.remainder(results[1].shiftLeft(1)).subtract(one));

                    // Lowering p to 1 modulo 2q can drop it below 2^l, and such a counter is
                    // skipped.
                    if (results[0].bitLength() > l) {
                        boolean found = results[0].isProbablePrime(12);
                        if (found) {
                            // With a given seed, the prime must turn up at exactly the given
                            // counter.
                            if ((seed != null) && (count != counter))
                                return null;
                            if (!quickSearch) {
                                results[3] = domainSeed;
                                results[4] = BigInteger.valueOf(count);
                            }
                        } else if (quickSearch) {
                            // Sieve p = m * q + 1 over small primes
                            BigInteger multiplier = results[0].subtract(one).divide(results[1]);
                            int columns[] = new int[512];
                            int mods[] = new int[512];
                            for (int m = 0; m < 512; ++m) {
                                BigInteger smallP = BigInteger.valueOf(smallPrimes[m]);
                                columns[m] = results[1].remainder(smallP).intValue();
                                mods[m] = multiplier.remainder(smallP).intValue();
                            }
                            int w = 0;
                            sieve: for (;;) {
                                w += 2;
                                int m = 0;
                                do {
                                    if (((mods[m] + w) * columns[m] + 1) % smallPrimes[m] == 0)
                                        continue sieve;
                                } while (++m < 512);
                                results[0] = multiplier.add(BigInteger.valueOf(w)).multiply(results[1]).add(one);
                                // A candidate that outgrows l + 1 bits restarts the whole search
                                // with a fresh seed.
                                if (results[0].bitLength() != l + 1)
                                    continue search;
                                if (results[0].isProbablePrime(12))
                                    break;
                            }
                            found = true;
                        }
                        if (found) {
                            // Find g = h^((p - 1)/q) (mod p) with g > 1
                            do {
                                nextPoolBytes(mi, 0, 20);
                                // Setting bit 1 makes h at least 2.
                                mi[19] |= 2;
                            } while ((results[2] = new BigInteger(1, mi)
                                    .modPow(results[0].subtract(one).divide(results[1]), results[0]))
                                    .compareTo(one) <= 0);
                            return results;
                        }
                    }
                    break;
                }
                // After 4096 counters without a prime, a random search takes a new seed and a
                // given seed fails.
                if (++count == 4096) {
                    if (seed != null)
                        return null;
                    continue search;
                }
                a += n + 1;
            }
        }
    }

    /**
     * Builds [p, q, g, x, y] with a 160-bit random x and y = g^x mod p. With null parameters,
     * fresh ones come from the quick search of generateDsaParams.
     */
    static BigInteger[] generateDsaKeyPair(int primeBytes, BigInteger mi[]) {
        BigInteger result[] = new BigInteger[5];
        if (mi == null)
            mi = generateDsaParams(primeBytes, null, 0);
        result[1] = mi[1];
        byte contents[] = new byte[20];
        nextPoolBytes(contents, 0, 20);
        result[2] = mi[2];
        result[3] = new BigInteger(1, contents);
        result[0] = mi[0];
        result[4] = result[2].modPow(result[3], result[0]);
        return result;
    }

    /**
     * DSA sign (type 0: raw r and s, type 2: DER sequence) a 20-byte hash into
     * dst, or verify (type 1: raw, others: DER) the signature in dst. Returns
     * the signature buffer on success, otherwise null.
     */
    static byte[] dsaCrypt(int type, BigInteger key[], byte src[], int off, int len, byte dst[], int dstOff,
            int dstEndOffset) {
        // Only 20-byte hashes with a 160-bit q are handled; anything else returns null. key[3] is
        // y when verifying and the private x when signing, as in the layouts from decodeSignedKey
        // and generateDsaKeyPair.
        if ((len == 20) && (key[1].bitLength() == 160)) {
            int sequenceLength = 0;
            byte contents[] = new byte[20];
            System.arraycopy(src, off, contents, 0, 20);
            BigInteger left = new BigInteger(1, contents);
            if ((type != 0) && (type != 2)) {
                BigInteger r = null;
                int pass = 0;
                while (true) {
                    // Type 1 reads r and s as two raw 20-byte halves. The DER form moves two bytes
                    // past the previous header on each pass, first past the SEQUENCE header and
                    // then past r's tag and length, whose content length was already added. Only
                    // INTEGERs of 1 to 21 bytes are accepted.
                    if (type == 1) {
                        System.arraycopy(dst, dstOff + pass, contents, 0, 20);
                    } else {
                        dstOff += 2;
                        byte intLength;
                        if ((dst[dstOff] != 2) || ((intLength = dst[dstOff + 1]) <= 0) || (intLength > 21))
                            return null;
                        System.arraycopy(dst, dstOff + 2, contents = new byte[intLength], 0, intLength);
                        dstOff += intLength;
                    }
                    if (pass != 0)
                        break;
                    r = new BigInteger(1, contents);
                    pass += 20;
                }
                // w = s^-1 mod q, u1 = H * w and u2 = r * w; the signature holds when (g^u1 * y^u2
                // mod p) mod q equals r.
                BigInteger s0 = new BigInteger(1, contents).modInverse(key[1]);
                BigInteger left0 = left.multiply(s0).remainder(key[1]);
                BigInteger right0 = r.multiply(s0).remainder(key[1]);
                if (key[2].modPow(left0, key[0]).multiply(key[3].modPow(right0, key[0])).remainder(key[0])
                        .remainder(key[1]).equals(r))
                    return dst;
                return null;
            }
            // k is a fresh 160-bit pool value; r = (g^k mod p) mod q and s = k^-1 (x * r + H) mod
            // q.
            nextPoolBytes(contents, 0, 20);
            BigInteger k = new BigInteger(1, contents);
            BigInteger left1 = key[2].modPow(k, key[0]).remainder(key[1]);
            BigInteger right1 = k.modInverse(key[1]).multiply((key[3].multiply(left1)).add(left)).remainder(key[1]);
            byte r1[] = left1.toByteArray();
            byte r2[] = right1.toByteArray();
            // Without dst, a buffer is sized for the raw form (40 bytes) or the DER form: both
            // integers plus two 2-byte INTEGER headers and the 2-byte SEQUENCE header.
            if (dst == null) {
                dst = new byte[(type == 0) ? 40 : (sequenceLength = r1.length + r2.length) + 6];
                dstOff = 0;
            }
            if (type != 0) {
                dst[dstOff] = 48;
                dst[dstOff + 1] = (byte) (sequenceLength + 4);
                // Writes r, then s, as INTEGERs; the loop returns once r1 has been replaced by r2
                // and written.
                while (true) {
                    dst[dstOff + 2] = 2;
                    int length = r1.length;
                    dst[dstOff + 3] = (byte) length;
                    System.arraycopy(r1, 0, dst, dstOff + 4, length);
                    if (r1 == r2)
                        return dst;
                    r1 = r2;
                    dstOff += length + 2;
                }
            }
            // Raw form: r goes right-aligned in bytes 0 to 19 and s in 20 to 39, filled from the
            // end with zero padding. A 21-byte toByteArray keeps only its low 20 bytes.
            int i = 39;
            int length = r2.length;
            do {
                if (i == 19)
                    length = r1.length;
                dst[dstOff + i] = (--length < 0) ? (byte) 0 : (i < 20) ? r1[length] : r2[length];
            } while (--i >= 0);
            return dst;
        }
        return null;
    }

    // Serialization methods

    /**
     * Read the DER length after the tag at src[off]. Stores the end of the
     * contents in length[0] (-1 for an indefinite length) and returns the
     * start of the contents.
     */
    static final int readDerLength(byte src[], int off, int length[]) {
        // The returned offset follows the length bytes. Example: 30 82 01 0A at off gives contents
        // at off + 4 and an end of off + 4 + 266.
        off += 2;
        int c = src[off - 1];
        // A negative length byte is the long form, whose low seven bits count the length bytes
        // that follow.
        if (c < 0) {
            int count = c & 0x7f;
            if (count == 0) {
                length[0] = -1;
                return off;
            }
            c = 0;
            while (--count >= 0) {
                c = (c << 8) + (src[off++] & 255);
            }
        }
        length[0] = off + c;
        return off;
    }

    /**
     * Write a DER tag and length in front of dst[end...), first copying raw
     * there if given; returns the new start.
     */
    static final int writeDerLength(byte dst[], int end, int lead, int length, byte raw[]) {
        // Builds backwards from end: contents are copied first, then the length, then the tag.
        // Callers nest structures by writing the innermost part first.
        if (length < 0)
            length = (raw == null) ? 0 : raw.length;

        if (raw != null)
            System.arraycopy(raw, 0, dst, end -= length, length);

        int i0 = end;
        int a = length;
        // Writes the length big-endian starting from its low byte; a length of 0 still writes one
        // zero byte.
        do {
            dst[--i0] = (byte) a;
        } while ((a >>>= 8) > 0);

        // --i0 in the index is evaluated before the right side, so end - i0 counts the prefix byte
        // too. Example: length 300 writes 01 2C, and the prefix becomes 3 + 127 = 0x82.
        if (length >= 128)
            dst[--i0] = (byte) (end - i0 + 127);

        dst[--i0] = (byte) lead;
        return i0;
    }

    /**
     * Read a DER integer at src[off] into result[resultIdx]; returns the end of
     * the integer.
     */
    static int readDerInteger(byte src[], int off, Object result[], int resultIdx, int length[]) {
        // A tag other than INTEGER throws StoreException(2). The contents are read as a signed
        // value, and length[0] ends at the integer's end.
        if (src[off] != 2)
            throw new StoreException(2);
        int addr = readDerLength(src, off, length);
        byte contents[] = new byte[length[0] - addr];
        System.arraycopy(src, addr, contents, 0, contents.length);
        result[resultIdx] = new BigInteger(contents);
        return length[0];
    }

    /**
     * DER-encode a key: private keys (RSA with 8 values, DSA with 5) as
     * PKCS #8 private key info, public keys (RSA with 2 values, DSA with 4) as
     * subject public key info. Private RSA keys hold the private exponent at
     * key[1] and the public exponent at key[2].
     */
    public static byte[] encodePrivateKey(BigInteger[] key) {
        // dst is filled from its end (2500) toward the start, and the finished bytes are copied
        // out at the end.
        int keyStart = 0;
        int dstOff = 2500;
        int pos = 2500;
        byte dst[] = new byte[2500];
        // The key kind comes from the array length: 8 is RSA private, 2 RSA public, 5 DSA private
        // and 4 DSA public; a length of 3 is rejected.
        boolean isPrivate = (key.length == 8) || (key.length == 3) || (key.length == 5);
        boolean isRsa = (key.length & ~1) != 4;

        if (isPrivate && key.length == 3)
            throw new IllegalArgumentException(xorDecodeString(""));

        int low;
        int high;
        // Pass 0 writes the inner key: the integer sequence for RSA, the single integer key[3] for
        // DSA. Pass 1, for DSA only, writes p, q and g as the algorithm parameters.
        if (isRsa) {
            low = 0;
            high = isPrivate ? 7 : 1;
        } else {
            high = 3;
            low = 3;
        }
        for (int pass = 0; pass < 2; ++pass) {
            if (pass == 1) {
                if (isRsa)
                    break;
                low = 0;
                high = 2;
            }

            int endInt = pos;
            int idx = high;
            do {
                // Integers are written from the highest index down because the buffer grows
                // backwards. For RSA private keys, idx ^ 3 swaps slots 1 and 2, so the public
                // exponent comes second and the private one third.
                pos = writeDerLength(dst, pos, 2, -1,
                        key[isPrivate && isRsa && ((idx == 1) || (idx == 2)) ? idx ^ 3 : idx].toByteArray());
            } while (--idx >= low);
            // The third byte of the version INTEGER is the zero already in the buffer.
            if (isPrivate && (pass == 0) && isRsa) {
                // version 0
                pos -= 3;
                dst[pos] = 2;
                dst[pos + 1] = 1;
            }

            // A single integer, the DSA key value, is not wrapped in a SEQUENCE.
            if (low < high)
                pos = writeDerLength(dst, pos, 48, endInt - pos, null);

            if (pass == 0) {
                int tag;
                // Private keys are wrapped in an OCTET STRING, public ones in a BIT STRING.
                // keyStart marks where the algorithm identifier must end.
                if (isPrivate) {
                    tag = 4;
                } else {
                    // unused-bits byte of the bit string
                    tag = 3;
                    pos--;
                }
                pos = keyStart = writeDerLength(dst, pos, tag, endInt - pos, null);
            }
        }
        int start;
        int len;
        // The algorithm identifier bytes come from digestInfoPrefix, 13 from offset 2 for RSA and
        // 9 from offset 17 for DSA, placed just before the parameters or the key.
        if (isRsa) {
            start = 2;
            len = 13;
        } else {
            start = 17;
            len = 9;
        }
        int algStart = pos - len;
        System.arraycopy(digestInfoPrefix, start, dst, algStart, len);

        // The identifier SEQUENCE runs to keyStart, so for DSA it also covers the parameters.
        pos = writeDerLength(dst, algStart, 48, keyStart - algStart, null);
        if (isPrivate) {
            // version 0
            pos -= 3;
            dst[pos] = 2;
            dst[pos + 1] = 1;
        }

        // The outer SEQUENCE covers everything up to the end of the buffer.
        pos = writeDerLength(dst, pos, 48, dstOff - pos, null);

        int size = dstOff - pos;
        byte ba[] = new byte[size];
        System.arraycopy(dst, pos, ba, 0, size);
        return ba;
    }

    /**
     * Decode a DER private key into parameters: RSA as 8 values, DSA as
     * [p, q, g, x, y].
     * 
     * @param in
     *            the source of the DER encoded private key
     * @param infoBlockOffset
     *            the start of the key data, in in
     * @param infoBlockSize
     *            optional; receives the end of the structure at [0] and, if
     *            there is room, the end of the key data at [1]
     * @return the private key parameters
     * @throws StoreException
     *             if the private key was invalid or could not be decoded
     */
    public static BigInteger[] decodePrivateKey(byte in[], int infoBlockOffset, int infoBlockSize[]) {
        if (infoBlockSize == null)
            infoBlockSize = new int[1];

        decoding: {
            try {
                // Starts either at the info structure's SEQUENCE or at its contents when the first
                // byte is already an INTEGER tag. available keeps the end to report back later.
                int version = (in[infoBlockOffset] == 2) ? infoBlockOffset
                        : readDerLength(in, infoBlockOffset, infoBlockSize);
                int available = infoBlockSize[0];

                // INTEGER 0, the version
                if (readUnsignedBE(in, version, 3) == 131328) {
                    // lead is the start of the algorithm identifier's contents. The next read
                    // jumps past the identifier to the OCTET STRING, and keyOffset is its
                    // contents.
                    int lead = readDerLength(in, version + 3, infoBlockSize);
                    int keyOffset = readDerLength(in, infoBlockSize[0], infoBlockSize);
                    int keyEnd = infoBlockSize[0];

                    BigInteger result[];
                    int count;
                    int pos;
                    // The identifier is matched as DSA (9 bytes at offset 17) first, then as RSA
                    // (11 bytes at offset 2); anything else ends in StoreException(23).
                    if (!regionEquals(digestInfoPrefix, 17, in, lead, 9)) {
                        if (!regionEquals(digestInfoPrefix, 2, in, lead, 11))
                            break decoding;
                        count = 8;
                        result = new BigInteger[8];
                        // For RSA the OCTET STRING holds a SEQUENCE that must begin with version
                        // 0, followed by the eight integers.
                        pos = readDerLength(in, keyOffset, infoBlockSize);
                        if (readUnsignedBE(in, pos, 3) != 131328)
                            break decoding;
                        pos += 3;
                    } else {
                        result = new BigInteger[5];
                        count = 3;
                        // For DSA, x is the single INTEGER in the OCTET STRING, and p, q and g
                        // come from the parameters SEQUENCE after the 9 identifier bytes.
                        readDerInteger(in, keyOffset, result, 3, infoBlockSize);
                        pos = readDerLength(in, lead + 9, infoBlockSize);
                    }
                    for (int i = 0; i < count;)
                        pos = readDerInteger(in, pos, result, i++, infoBlockSize);

                    // RSA values are swapped into this class's layout, with the private exponent
                    // at [1]; DSA gets y = g^x mod p at [4].
                    if (count == 8) {
                        BigInteger temp1 = result[1];
                        result[1] = result[2];
                        result[2] = temp1;
                    } else if (count == 3) {
                        result[4] = result[2].modPow(result[3], result[0]);
                    }

                    infoBlockSize[0] = available;
                    if (infoBlockSize.length > 1)
                        infoBlockSize[1] = keyEnd;
                    return result;
                }
            } catch (Exception e) {
                // Any exception while parsing, including index errors and StoreExceptions from
                // readDerInteger, becomes StoreException(2). An unmatched identifier or version
                // leaves the try and ends in StoreException(23).
                throw new StoreException(2);
            }
        }
        throw new StoreException(23);
    }

    /**
     * Decode a DER sequence of RSA key integers, returning [n, e] or the 8
     * private key values.
     * 
     * @param in
     *            the source of the DER encoded key
     * @param infoBlockOffset
     *            the start of the key data, in in
     * @param infoBlockSize
     *            optional; receives the end of the structure at [0]
     * @return the key parameters
     * @throws IllegalArgumentException
     *             if the key could not be decoded
     */
    public static BigInteger[] decodePublicKey(byte in[], int infoBlockOffset, int infoBlockSize[]) {
        int length0;
        if (infoBlockSize == null)
            infoBlockSize = new int[1];
        int blockSize;
        try {
            if (in[infoBlockOffset] == 48) {
                blockSize = readDerLength(in, infoBlockOffset, infoBlockSize);
                int dstOffset = infoBlockSize[0];
                BigInteger results[];
                // A leading one-byte INTEGER must be version 0 and marks the eight private values;
                // otherwise two integers, n and e, are read.
                if ((in[blockSize] == 2) && (in[blockSize + 1] == 1)) {
                    if (in[blockSize + 2] != 0)
                        throw new IllegalArgumentException(xorDecodeString(""));
                    results = new BigInteger[8];
                    blockSize += 3;
                } else {
                    results = new BigInteger[2];
                }
                length0 = 0;
                while (length0 < results.length)
                    blockSize = readDerInteger(in, blockSize, results, length0++, infoBlockSize);
                // Private values are swapped into this class's layout, with the private exponent
                // at [1].
                if (results.length == 8) {
                    BigInteger temp = results[1];
                    results[1] = results[2];
                    results[2] = temp;
                }
                // Reports the end of the outer SEQUENCE.
                infoBlockSize[0] = dstOffset;
                return results;
            }
        } catch (Exception e2) {
        }
        // Every failure, including index errors, ends here as IllegalArgumentException.
        throw new IllegalArgumentException(xorDecodeString(""));
    }

    /**
     * Decode a DER subject public key info. DSA keys come back as
     * [p, q, g, y]; RSA keys are decoded by decodePublicKey().
     * 
     * @param in
     *            the source of the DER encoded public key
     * @param infoBlockOffset
     *            the start of the key data, in in
     * @param infoBlockSize
     *            optional; receives end offsets while decoding
     * @return the public key parameters
     * @throws IllegalArgumentException
     *             if the key could not be decoded
     */
    public static BigInteger[] decodeSignedKey(byte in[], int infoBlockOffset, int infoBlockSize[]) {
        if (infoBlockSize == null)
            infoBlockSize = new int[1];
        decoding: {
            try {
                if (in[infoBlockOffset] == 48) {
                    int dstOffset = readDerLength(in, infoBlockOffset, infoBlockSize);
                    // If the 15 bytes after the SEQUENCE header match digestInfoPrefix from offset
                    // 0, an RSA BIT STRING follows; otherwise the identifier must be the DSA one.
                    if (!regionEquals(digestInfoPrefix, 0, in, dstOffset, 15)) {
                        int oidOffset = readDerLength(in, dstOffset, infoBlockSize);
                        if (!regionEquals(digestInfoPrefix, 17, in, oidOffset, 9))
                            throw new IllegalArgumentException(xorDecodeString(""));

                        BigInteger result[] = new BigInteger[4];
                        oidOffset += 9;
                        int src = readDerLength(in, oidOffset, infoBlockSize);
                        // A parameters SEQUENCE fills p, q and g into slots 0 to 2. A tag of 80 is
                        // accepted without parameters, leaving those slots null. Any other tag
                        // fails.
                        if (in[oidOffset] == 48) {
                            for (int j = 0; j < 3; ++j)
                                src = readDerInteger(in, src, result, j, infoBlockSize);
                        } else if (in[oidOffset] != 80) {
                            break decoding;
                        }
                        int keyOffset = infoBlockSize[0];
                        if (in[keyOffset] == 3) {
                            // skip the unused-bits byte of the bit string
                            readDerInteger(in, readDerLength(in, keyOffset, infoBlockSize) + 1, result, 3,
                                    infoBlockSize);
                            return result;
                        }
                    } else {
                        dstOffset += 15;
                        // For RSA, the BIT STRING's contents after the unused-bits byte go to
                        // decodePublicKey.
                        if (in[dstOffset] == 3)
                            return decodePublicKey(in, readDerLength(in, dstOffset, infoBlockSize) + 1,
                                    infoBlockSize);
                    }
                }
            } catch (Exception e2) {
            }
        }
        throw new IllegalArgumentException(xorDecodeString(""));
    }

    // Signature methods

    /**
     * Verify a PKCS #1 signature over a SHA-1 (mode 0) or MD5 (mode 1)
     * digest.
     */
    public static boolean verifySignature(BigInteger params[], byte signature[], int mode, byte digest[]) {
        int digestLength;
        // digest must have the mode's length, 20 or 16, or IllegalArgumentException is thrown.
        if ((mode >= 0) && (mode <= 1) && (digest.length == (digestLength = (mode == 0) ? 20 : 16))) {
            // Block type 1 decryption strips the 0xFF padding. What remains must be exactly the
            // mode's DigestInfo prefix from digestInfoPrefix, followed by the digest.
            byte src2[] = rsaCrypt(false, 1, params, signature, 0, signature.length);
            int offset;
            int prefixLength;
            if (mode == 0) {
                offset = 46;
                prefixLength = 15;
            } else {
                offset = 28;
                prefixLength = 18;
            }
            if (src2 != null && src2.length == prefixLength + digestLength
                    && regionEquals(digestInfoPrefix, offset, src2, 0, prefixLength)
                    && regionEquals(digest, 0, src2, prefixLength, digestLength))
                return true;
            return false;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Create a PKCS #1 signature over a SHA-1 (mode 0) or MD5 (mode 1)
     * digest.
     */
    public static byte[] createSignature(BigInteger params[], int mode, byte digest[]) {
        int digestLen;
        if ((mode >= 0) && (mode <= 1) && (digest.length == (digestLen = (mode == 0) ? 20 : 16))) {
            int id_offset;
            int prefixLen;
            if (mode == 0) {
                id_offset = 46;
                prefixLen = 15;
            } else {
                id_offset = 28;
                prefixLen = 18;
            }
            // The DigestInfo prefix plus the digest is padded as block type 1 and raised to the
            // private exponent by rsaCrypt.
            byte data[] = new byte[prefixLen + digestLen];
            System.arraycopy(digestInfoPrefix, id_offset, data, 0, prefixLen);
            System.arraycopy(digest, 0, data, prefixLen, digestLen);
            return rsaCrypt(true, 1, params, data, 0, data.length);
        }
        throw new IllegalArgumentException();
    }

    // Read bitLength bits at bitOffset from a string holding 7 bits per char.
    final static byte unpackBits(String t, int bitOffset, int bitLength) {
        // Bits are packed seven per char, most significant first, so a read of up to 8 bits can
        // span two chars. Example: bitOffset 10 with bitLength 8 starts in char 1 at bit 3, takes
        // its 4 low bits and then the top 4 bits of char 2.
        int byteIndex = bitOffset / 7;
        int shift = bitOffset % 7;
        byte ret = (byte) ((byte) (t.charAt(byteIndex)) & (127 >>> shift));
        shift = bitLength - (7 - shift);
        if (shift > 0)
            return (byte) ((ret << shift) | ((byte) (t.charAt(byteIndex + 1)) >>> (7 - shift)));
        // When fewer bits are wanted than remain in the char, the surplus low bits are shifted
        // out.
        if (shift < 0)
            return (byte) (ret >>> -shift);
        return ret;
    }

    final static byte[] unpackBytes(String t) {
        int i = 0;
        // Seven bits per char give t.length() * 7 / 8 whole bytes; leftover bits that do not fill
        // a byte are ignored.
        byte unpacked[] = new byte[(t.length() * 7) / 8];
        do {
            unpacked[i] = unpackBits(t, i * 8, 8);
        } while (++i < unpacked.length);
        return unpacked;
    }

    // XOR each char with a 5-char repeating key.
    private static String xorDecodeString(String s) {
        // Position i uses key entry i % 5; since XOR undoes itself, applying the method twice
        // returns the input.
        char chars[] = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        } while (++i < length);
        return new String(chars);
    }
}
