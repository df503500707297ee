/*
 * Keeps a growable list of Certificate2 entries owned by this store, plus a small name-keyed table
 * of byte-array pairs. Entries come in through findOrCreate, generateKey or addObject. Those
 * methods mark an entry as owned by setting its revocation field to this store, and link it to the
 * other entries through validateChain. removeObject clears that ownership and any issuer
 * references to the removed entry. Each entry's reserved field holds USAGE_ bit flags that drive
 * the lookups and the length-prefixed blob built by getEncodedData, which stays cached until an
 * add, a removal or a usage change clears cachedEncoding.
 */
package com.ibm.sslite;

import java.math.BigInteger;

public class ObjectStore {
    /**
     * Number of table cells in use, four per name entry, so usedLength / 4 is the entry count.
     */
    int usedLength;
    /**
     * Number of live entries at the front of objects; array cells beyond it are unused.
     */
    int objectCount;
    /**
     * Result of getEncodedData, reused until a change that could alter it sets this back to null.
     */
    byte[] cachedEncoding;

    String name;

    /**
     * Name table with a stride of four cells: the name, the first value, the second value, and a
     * fourth cell that no method here writes.
     */
    Object[] slots;

    Certificate2[] objects = new Certificate2[8];

    /**
     * Grows only when actual has reached the array length, to exactly actual + add cells, copying
     * the first actual cells; a null array yields a fresh array of add cells. Example: length 12,
     * actual 12 and add 12 give 24 cells.
     */
    static final Object[] ensureCapacity(Object[] array, int actual, int add) {
        if (array == null) {
            return new Object[add];
        }
        if (actual >= array.length) {
            Object[] created = new Object[(actual + add)];
            System.arraycopy(array, 0, created, 0, actual);
            array = created;
        }
        return array;
    }

    /**
     * Grows by a fixed 32 cells rather than doubling. A state 5 entry is stored but is neither
     * linked nor treated as changing the cached encoding.
     */
    final Certificate2 addObject(Certificate2 newObject) {
        if (objectCount >= objects.length) {
            Certificate2[] created = new Certificate2[(objectCount + 32)];
            System.arraycopy(objects, 0, created, 0, objectCount);
            objects = created;
        }
        objects[objectCount++] = newObject;
        if (newObject.state != 5) {
            linkObject(newObject);
            cachedEncoding = null;
        }
        return newObject;
    }

    /**
     * Tries node against every entry, newest first, including node itself because addObject stores
     * it before linking. For each entry not in state 5 whose issuer is unset,
     * node.validateChain(entry) is tried first. The reverse check entry.validateChain(node) runs
     * only while node.issuer is still null, and only when that first check fails or the entry
     * already has an issuer.
     */
    final void linkObject(Certificate2 node) {
        if (node.state == 5) {
            return;
        }
        int count = objectCount;
        while (--count >= 0) {
            Certificate2 cert;
            cert = objects[count];
            if (cert.state != 5) {
                if (cert.issuer != null || !node.validateChain(cert, false)) {
                    if (node.issuer == null) {
                        cert.validateChain(node, false);
                    }
                }
            }
        }
    }

    /**
     * Ownership test used by the public accessors: an entry belongs to this store only while its
     * revocation field is this instance.
     */
    final Certificate2 checkOwned(Certificate2 object)
            throws StoreException {
        if (object == null || object.revocation != this) {
            throw new StoreException(1);
        }
        return object;
    }

    public static byte[] randomBytes(int length) {
        byte[] b = new byte[length];
        SsliteCrypto.nextPoolBytes(b, 0, length);
        return b;
    }

    /**
     * Searches from the last entry back to the first and returns the name's cell offset, a
     * multiple of 4, or -1. name must not be null, because equals is called on it.
     */
    int indexOfName(String name) {
        int offset = usedLength - 4;
        while (offset >= 0) {
            if (name.equals(slots[offset])) {
                return offset;
            }
            offset -= 4;
        }
        return -1;
    }

    /**
     * Returns names in insertion order by filling the result from its end while walking the cells
     * backward.
     */
    public String[] getNames() {
        int offset = usedLength;
        String[] result = new String[(offset / 4)];
        int index = result.length;

        for (offset -= 4; offset >= 0; offset -= 4) {
            result[--index] = (String) slots[offset];
        }
        return result;
    }

    public byte[] getFirstValue(String name) {
        int offset = indexOfName(name);
        if (offset < 0) {
            return null;
        }
        return (byte[]) slots[offset + 1];
    }

    public byte[] getSecondValue(String name) {
        int offset = indexOfName(name);
        if (offset < 0) {
            return null;
        }
        return (byte[]) slots[offset + 2];
    }

    public void put(String name, byte[] value1, byte[] value2) {
        int offset = indexOfName(name);

        // A new name takes the four cells starting at the old usedLength, and the first table gets
        // room for three entries (12 cells). An existing name keeps its place and has both values
        // overwritten.
        if (offset < 0) {
            slots = ensureCapacity(slots, offset = (usedLength += 4) - 4, 12);
        }
        slots[offset] = name;
        slots[offset + 1] = value1;
        slots[offset + 2] = value2;
    }

    public void remove(String name) {
        int offset = indexOfName(name);
        if (offset < 0) {
            return;
        }
        // Shifts every later entry down by one stride; cells past the new usedLength keep their
        // old references. Example: with usedLength 12 and offset 4, usedLength becomes 8 and cells
        // 8..11 move to 4..7.
        System.arraycopy(slots, offset + 4, slots, offset, (usedLength -= 4) - offset);
    }

    /**
     * Runs the scan twice: the first pass only counts matches to size the result, and the second
     * pass fills it. USAGE_ALL matches every entry; otherwise any shared bit is enough, so
     * reserved 0x5 matches usage 0x4. No match gives an empty array.
     */
    public Certificate2[] getObjectsByUsage(int usage) throws StoreException {
        Certificate2[] result = null;
        int copied = 0;
        for (;;) {
            int count = 0;
            for (count = 0; count != objectCount; count++) {
                if (usage == -1 || (objects[count].reserved & usage) != 0) {
                    if (result != null) {
                        result[copied] = objects[count];
                    }
                    copied++;
                }
            }
            if (result != null) {
                break;
            }
            result = new Certificate2[copied];
            copied = 0;
        }
        return result;
    }

    public Certificate2 getOrCreate(Certificate2 sample, String name) throws StoreException {
        return findOrCreate(sample, name, false);
    }

    public Certificate2 find(Certificate2 sample, String name) {
        return findOrCreate(sample, name, true);
    }

    synchronized Certificate2 findOrCreate(Certificate2 sample, String name, boolean doNotCreate) throws StoreException {
        // Rejects a null sample, or one whose revocation is already this store, with error 1.
        if (sample == null || sample.revocation == this) {
            throw new StoreException(1);
        }
        // An entry with the same encoding decides the result. getOrCreate returns it as is, while
        // find returns it only in state 2 and otherwise returns null without looking further.
        int count = objectCount;
        while (--count >= 0) {
            if (sample.sameEncoding(objects[count])) {
                if (!doNotCreate || objects[count].state == 2) {
                    return objects[count];
                }
                return null;
            }
        }
        // an entry in state 5 holding the same key is replaced by a copy of the sample
        if (sample.state == 0 && !(this instanceof com.ibm.sslite.SerialStore)) {
            // keyParts index compared: 3 for keyType 0 and 0 for other types. This branch runs for
            // find as well as getOrCreate. The copy takes the old entry's array cell, so
            // objectCount is unchanged and the old entry loses its ownership.
            int component = (sample.keyType == 0) ? 3 : 0;
            count = objectCount;

            while (--count >= 0) {
                Certificate2 existing = objects[count];

                if (existing.state != 5 || existing.keyType != sample.keyType) {
                    continue;
                }
                if (sample.keyParts[component].equals(existing.keyParts[component])) {
                    Certificate2 copy = objects[count] = new Certificate2(sample.encoded, null, (name == null) ? existing.name : name);

                    copy.revocation = this;
                    copy.publicParts = existing.publicParts;
                    copy.state = 2;
                    copy.reserved = 0x4;
                    linkObject(copy);
                    existing.revocation = null;
                    return copy;
                }
            }
        }
        if (doNotCreate) {
            return null;
        }
        // A sample that is not a PrivateKeyOperator is rebuilt from its encoding with new usage
        // bits: state 5 gives USAGE_DECRYPT, state 2 gives USAGE_ENCRYPT and any other state gives
        // none. A PrivateKeyOperator is stored as is, with its reserved bits unchanged.
        if (!(sample instanceof PrivateKeyOperator)) {
            byte[] encoded = sample.getEncoded();
            int state;
            if ((state = sample.state) != 5 && state != 2) {
                sample = new Certificate2(encoded, name);
                sample.reserved = 0;
            } else {
                sample = new Certificate2(encoded, sample.getPublicKeyEncoded(), name);
                sample.reserved = (state == 5) ? 0x8 : 0x4;
            }
        }
        sample.revocation = this;
        return addObject(sample);
    }

    /**
     * Offers the sample to each entry's addEntry, newest first. Error codes: 1 when the sample's
     * owner belongs to another store, 24 as soon as an entry returns 24, and 22 when no entry
     * returns 0.
     */
    public synchronized Certificate2 findMatching(CertEntry sample, boolean create) throws StoreException {
        int error = 1;
        int count = objectCount;
        if (sample.owner == null || sample.owner.revocation == this) {
            error = 22;
            int result;
            while (--count >= 0) {
                if ((result = objects[count].addEntry(sample, create, false)) == 0) {
                    return objects[count];
                }
                if (result == 24) {
                    error = result;
                    break;
                }
            }
        }
        throw new StoreException(error);
    }

    public synchronized void removeObject(Certificate2 object) throws StoreException {
        if (object == null || object.revocation != this) {
            throw new StoreException(1);
        }
        Certificate2 source;
        // Walking downward keeps the scan correct after a removal, because the shift only moves
        // entries that were already visited. Every remaining entry whose issuer was the removed
        // one has its issuer cleared. Example: objectCount 5 and count 1 give objectCount 4, and
        // entries 2..4 move to 1..3.
        for (int count = objectCount; --count >= 0;) {
            if ((source = objects[count]) == object) {
                source.revocation = null;
                source.issuer = null;
                System.arraycopy(objects, count + 1, objects, count, --objectCount - count);
                cachedEncoding = null;
            } else if (source.issuer == object) {
                source.issuer = null;
            }
        }
    }

    public int getUsage(Certificate2 object) throws StoreException {
        if (object == null || object.revocation != this) {
            throw new StoreException(1);
        }
        return object.reserved;
    }

    public void setUsage(Certificate2 object, int usage) throws StoreException {
        if (object == null || object.revocation != this) {
            throw new StoreException(1);
        }
        // The cache is cleared because getEncodedData picks entries by these bits; setLabel needs
        // no such step since the name is not part of that blob.
        object.reserved = usage;
        cachedEncoding = null;
    }

    public void setLabel(Certificate2 object, String name) throws StoreException {
        if (object == null || object.revocation != this) {
            throw new StoreException(1);
        }
        object.name = name;
    }

    protected String describe(String prefix, boolean brief) {
        return name;
    }

    /**
     * Bit flags kept in each entry's reserved field; USAGE_ALL has every bit set.
     */
    public static final int USAGE_SIGN = 0x1;
    public static final int USAGE_VERIFY = 0x2;
    public static final int USAGE_ENCRYPT = 0x4;
    public static final int USAGE_DECRYPT = 0x8;
    public static final int USAGE_WRAP = 0x10;
    public static final int USAGE_ALL = -1;

    public synchronized Certificate2 generateKey(int type, int modulusBits, byte[] oidOrPublicExp, String name) {
        BigInteger[] parts = null;
        BigInteger[] params = null;
        // Type 1 accepts a positive modulus size that is a multiple of 8, and an exponent given as
        // null, the single byte 3, or three bytes reading 65537; the third generateRsaKey argument
        // is true for null or 65537. Type 0 accepts 512 to 1024 bits in steps of 64. Any other
        // input leaves params null and raises error 1, and the new entry gets USAGE_DECRYPT.
        if (type == 1) {
            if (modulusBits > 0 && (modulusBits % 8) == 0 && (oidOrPublicExp == null || ((oidOrPublicExp.length == 1) && (oidOrPublicExp[0] == 3)) || oidOrPublicExp.length == 3 && SsliteCrypto.readUnsignedBE(oidOrPublicExp, 0, 3) == 65537)) {
                params = SsliteCrypto.generateRsaKey(modulusBits / 8, true, (oidOrPublicExp == null || oidOrPublicExp.length == 3));
                parts = new BigInteger[2];
                parts[0] = params[0];
                parts[1] = params[2];
            }
        } else if (type == 0 && (modulusBits >= 512 && modulusBits <= 1024 && ((modulusBits % 64) == 0))) {
            // Optional input is first parsed as a Certificate2 and used only when its keyType is
            // 0; if parsing throws, it is decoded as a private key instead. Either way, the first
            // part must then have exactly modulusBits bits.
            if (oidOrPublicExp != null) {
                try {
                    Certificate2 pem = new Certificate2(oidOrPublicExp, null);

                    if (pem.keyType == 0) {
                        parts = pem.keyParts;
                    }
                } catch (Throwable err) {
                    try {
                        parts = SsliteCrypto.decodePrivateKey(oidOrPublicExp, 0, null);
                    } catch (Throwable ignored) {
                    }
                }
                if (parts == null || parts[0].bitLength() != modulusBits) {
                    throw new StoreException(1);
                }
            }

            params = SsliteCrypto.generateDsaKeyPair(modulusBits / 8, parts);
            // Keeps elements 0, 1, 2 and 4 of the generated array as the stored parts.
            parts = new BigInteger[4];
            parts[0] = params[0];
            parts[1] = params[1];
            parts[2] = params[2];
            parts[3] = params[4];
        }
        if (params == null) {
            throw new StoreException(1);
        }
        Certificate2 newObject = new Certificate2(parts, params, name);
        newObject.revocation = this;
        newObject.reserved = 8;
        return addObject(newObject);
    }

    /**
     * Scans oldest first. It matches when a USAGE_VERIFY entry has the same encoding as wanted, or
     * a USAGE_SIGN entry validates it; an exception from validateChain counts as no match.
     */
    public synchronized boolean hasMatchingKey(Certificate2 wanted, boolean matchParams) {
        int loop = 0;
        while (loop < objectCount) {
            Certificate2 check = objects[loop];
            if ((check.reserved & USAGE_VERIFY) != 0 && wanted.sameEncoding(check)) {
                return true;
            }
            if ((check.reserved & USAGE_SIGN) != 0) {
                try {
                    if (check.validateChain(wanted, false)) {
                        return true;
                    }
                } catch (Exception err) {
                }
            }
            loop++;
        }
        return false;
    }

    /**
     * Collects entries flagged USAGE_ENCRYPT with the requested keyType. The range
     * bytes[offset..offset+len) holds values, each preceded by a 2-byte big-endian length. An
     * entry matches when some value equals the TBS region of the entry or of any issuer up its
     * chain; the walk stops at a self-issued or issuer-less entry. Returns null rather than an
     * empty array when nothing matches.
     */
    public synchronized Certificate2[] findAllMatching(byte[] bytes, int offset, int len, int keyClass, boolean disjoint) {
        int copied = 0;
        Object[] results = null;
        int usage = USAGE_ENCRYPT;

        int loop = 0;
        while (loop < objectCount) {
            Certificate2 obj = objects[loop];
            if ((obj.reserved & usage) != 0 && obj.keyType == keyClass) {
                // without a name list every entry matches, an empty list matches none
                boolean matches = bytes == null;
                if (bytes != null && len != 0) {
                    int length = 0;
                    for (;;) {
                        int newOffset = offset + length;
                        int thisLen = (bytes[newOffset] & 0xff) << 8 | bytes[(newOffset + 1)] & 0xff;

                        length += 2;
                        if (len - length >= thisLen && thisLen > 0) {
                            Certificate2 issuer = obj;
                            do {
                                if (thisLen == issuer.tbsLength) {
                                    byte[] encoded = issuer.encoded;
                                    int withOffset = issuer.tbsOffset;
                                    int check = offset + length;
                                    int found = thisLen;

                                    while ((--found >= 0) && encoded[(withOffset++)] == bytes[(check++)]) {
                                        continue;
                                    }
                                    if (found < 0) {
                                        matches = true;
                                        break;
                                    }
                                }
                            } while (issuer.issuer != issuer && (issuer = issuer.issuer) != null);

                            if (matches) {
                                break;
                            }
                            // Parsing goes on only while more than 5 bytes remain after this
                            // value. A stop with bytes read not adding up to len exactly,
                            // including a zero or oversized length, raises error 2. Example: len
                            // 10 with one 8-byte value ends at length 10 and is accepted.
                            if ((length += thisLen) + 5 < len) {
                                continue;
                            }
                        }
                        if (length != len) {
                            throw new StoreException(2);
                        }
                        break;
                    }
                }
                if (matches) {
                    results = ensureCapacity(results, copied, 4);
                    results[(copied++)] = obj;
                }
            }
            loop++;
        }
        Certificate2[] output = null;
        if (results != null) {
            System.arraycopy(results, 0, output = new Certificate2[copied], 0, copied);
        }
        return output;
    }

    /**
     * Returns the oldest entry flagged USAGE_ENCRYPT with that keyType, or null when there is
     * none.
     */
    public synchronized Certificate2 findFirstByUsage(int keyClass, boolean needCert, boolean getParams) {
        int usage = USAGE_ENCRYPT;
        int loop = 0;
        while (loop < objectCount) {
            Certificate2 result = objects[loop];
            if ((result.reserved & usage) != 0 && result.keyType == keyClass) {
                return result;
            }
            loop++;
        }
        return null;
    }

    public byte[] getEncodedKey(int usage) {
        return null;
    }

    /**
     * Builds a blob of values, each preceded by a 2-byte big-endian length and copied from an
     * entry's encoding: the sig region for USAGE_SIGN and the TBS region for USAGE_VERIFY. An
     * entry with both bits contributes both, sig first.
     */
    public synchronized byte[] getEncodedData() {
        if (cachedEncoding != null) {
            return cachedEncoding;
        }
        int total = 0;
        byte[] encoding = null;
        int usage = USAGE_SIGN;

        int loop = 0;
        while (loop < objectCount) {
            Certificate2 cand = objects[loop];
            if ((cand.reserved & usage) != 0) {
                int start = (usage == USAGE_SIGN) ? cand.sigOffset : cand.tbsOffset;
                int length = (usage == USAGE_SIGN) ? cand.sigLength : cand.tbsLength;

                // skip values that were already written
                int j = 0;
                // j stops below total when an identical prefixed value is already present, and
                // reaches total exactly when none is, so only new values are appended.
                while (j < total) {
                    int found;
                    if (length == (found = (encoding[j] & 0xff) << 8 | encoding[(j + 1)] & 0xff)) {
                        byte[] encoded = cand.encoded;
                        int from = start;
                        int compare = j + 2;

                        int tocheck = length;
                        while ((--tocheck >= 0) && encoding[(compare++)] == encoded[(from++)]) {
                            continue;
                        }
                        if (tocheck < 0) {
                            break;
                        }
                    }
                    j += 2 + found;
                }
                if (j == total) {
                    // Grows with 256 spare bytes so that later appends rarely reallocate.
                    if ((encoding == null) || (encoding.length - total < length + 2)) {
                        byte[] nEncoding = encoding;
                        encoding = new byte[total + length + 256];
                        if (nEncoding != null) {
                            System.arraycopy(nEncoding, 0, encoding, 0, total);
                        }
                    }
                    encoding[total] = (byte) (length >>> 8);
                    encoding[(total + 1)] = (byte) length;
                    total += 2;
                    byte[] warn = cand.encoded;
                    System.arraycopy(warn, start, encoding, total, length);
                    total += length;
                }
            }
            // every object is visited once with USAGE_SIGN and once with USAGE_VERIFY
            if ((usage = usage == USAGE_VERIFY ? USAGE_SIGN : USAGE_VERIFY) == USAGE_SIGN) {
                loop++;
            }
        }
        // Trims to the exact size; the result is null when no entry has either bit.
        if (encoding != null) {
            System.arraycopy(encoding, 0, encoding = new byte[total], 0, total);
        }
        cachedEncoding = encoding;
        return encoding;
    }
}
