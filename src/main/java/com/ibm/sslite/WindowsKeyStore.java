/*
 * Mirrors the native certificate stores and key containers, reached through NativeCrypto, as
 * CertificateKeyOperator objects in the inherited ObjectStore list. loadEntries fetches one
 * key-pair blob and five certificate-store blobs, parses them with parseEntries and merges records
 * by encoding. It records in reserved which stores hold each object: 4 and 8 for key-linked and
 * key-only entries, 1 for stores 2 and 3, 16 for store 4, and per-record flags for store 5.
 * setUsage, setLabel and removeObject turn those bits into native add, rename or delete calls for
 * each store. findOrCreate and generateKey import or create keys in the container named by the
 * container field. Native failures surface as StoreException(1).
 */
package com.ibm.sslite;

import java.math.BigInteger;

public class WindowsKeyStore extends ObjectStore
{
    static final int KEY_TYPE = 1;
    /**
     * Name of the native key container that receives imported and generated key pairs;
     * setContainer can change it between calls.
     */
    String container;

    /**
     * Reads blobCount length-prefixed blobs starting at offset, each a little-endian 4-byte length
     * followed by that many bytes. A zero length yields null. Returns the offset just past the
     * last blob; for example, lengths 3 and 0 read from offset 0 return 11.
     */
    private static int readBlobs(byte[] cryptBlob, int offset, byte[][] blobs,
                                 int blobCount)
    {
        int i = 0;
        do
            {
                int len = SsliteCrypto.readIntLE(cryptBlob, offset);
                if (len != 0)
                    {
                        blobs[i] = new byte[len];
                        System.arraycopy(cryptBlob, offset + 4, blobs[i], 0,
                                         len);
                    }
                else
                    blobs[i] = null;
                offset += 4 + len;
            }
        while (++i < blobCount);
        return offset;
    }

    /**
     * Adds rawCert to native store storeType, linked to the given key container and name when they
     * are non-null. The returned blob is split into two blobs, which callers pass to
     * CertificateKeyOperator like the lookup blobs of a certificate record. Unavailable native
     * code or any native failure ends in StoreException(1).
     */
    private static byte[][] addCertAndGetBlobs(byte[] rawCert, String keyContainer,
                                               String keyName, int keyType,
                                               String alias, int storeType)
        throws StoreException
    {
        if (NativeCrypto.nativeUnavailable == false)
            {
                try
                    {
                        byte[] blob =
                            NativeCrypto.addCertToStore(rawCert, keyContainer,
                                                        keyName, keyType, alias,
                                                        storeType);
                        byte[][] blobs = new byte[2][];
                        readBlobs(blob, 0, blobs, 2);
                        return blobs;
                    }
                catch (Throwable e)
                    {
                    }
            }
        throw new StoreException(1);
    }

    /**
     * Parses a blob that starts with a little-endian record count. When certs is non-null the
     * records are key pairs, matched by modulus against certs; otherwise they are certificate
     * records. Each created entry gets reserved = usage, except that usage 0 reads the flags from
     * the record. A slot stays null when its record was skipped or failed to construct, so callers
     * check for null.
     */
    private CertificateKeyOperator[] parseEntries(byte[] cryptBlob,
                                                  CertificateKeyOperator[] certs,
                                                  int usage)
    {
        int count = SsliteCrypto.readIntLE(cryptBlob, 0);
        CertificateKeyOperator[] cakops = new CertificateKeyOperator[count];
        // j is the read cursor, starting just after the 4-byte count.
        int j = 4;
        // oa receives blobs that are read only to advance the cursor or to pick up the trailing
        // flags.
        byte[][] oa = new byte[1][];
        next:
        for (int i = 0; i < cakops.length; i++)
            {
                if (certs != null)
                    {
                        /*
                         * Key pair record: container, key name, modulus,
                         * key type and public exponent.
                         */
                        int length = SsliteCrypto.readIntLE(cryptBlob, j);
                        // The String constructor decodes the bytes with the platform default
                        // charset.
                        String cont = new String(cryptBlob, j + 4, length);
                        j += length + 4;
                        length = SsliteCrypto.readIntLE(cryptBlob, j);
                        String keyName = new String(cryptBlob, j + 4, length);
                        j += length + 4;
                        BigInteger[] parts = new BigInteger[2];
                        byte[] modulus =
                            new byte[SsliteCrypto.readIntLE(cryptBlob, j)];
                        System.arraycopy(cryptBlob, j + 4, modulus, 0,
                                         modulus.length);
                        // The modulus bytes are taken as an unsigned magnitude, so a high first
                        // byte does not make it negative.
                        parts[0] = new BigInteger(1, modulus);
                        j += modulus.length + 4;
                        // The key type and the public exponent are two consecutive 4-byte fields,
                        // hence the cursor moves by 8.
                        int keyId = SsliteCrypto.readIntLE(cryptBlob, j);
                        parts[1] =
                            BigInteger.valueOf(SsliteCrypto.readIntLE(cryptBlob,
                                                                      j + 4));
                        j += 8;
                        /*
                         * A key whose certificate is already listed gets
                         * linked to that certificate instead.
                         */
                        for (int k = 0; k < certs.length; k++)
                            {
                                CertificateKeyOperator cko = certs[k];
                                // Keys are matched to certificates by modulus only. A certificate
                                // that is already linked (state 2) keeps its first link. Either
                                // way, a matched key gets no separate entry, and its slot stays
                                // null.
                                if (cko != null &&
                                    cko.keyParts[0].equals(parts[0]))
                                    {
                                        if (cko.state != 2)
                                            {
                                                cko.alias2 = cont;
                                                cko.algorithm = keyName;
                                                cko.keyType2 = keyId;
                                                cko.state = 2;
                                            }
                                        continue next;
                                    }
                            }
                        try
                            {
                                // If construction fails, the slot stays null; the cursor has
                                // already moved past the record, so parsing continues correctly.
                                cakops[i] =
                                    new CertificateKeyOperator(this, parts,
                                                               keyName, cont,
                                                               keyName, keyId);
                            }
                        catch (Exception e)
                            {
                                continue;
                            }
                    }
                else
                    {
                        /*
                         * Certificate record: the encoded certificate, two
                         * lookup blobs, a label and an optional key link.
                         */
                        byte[][] cp = new byte[2][];
                        // The first blob is the certificate. cp is then refilled with the two
                        // lookup blobs, and cert keeps its own array after cp[0] is overwritten.
                        j = readBlobs(cryptBlob, j, cp, 1);
                        byte[] cert = cp[0];
                        j = readBlobs(cryptBlob, j, cp, 2);
                        int length;
                        try
                            {
                                // The label is length-prefixed, and a zero length gives a null
                                // label. length is assigned inside the call so the label can be
                                // skipped afterwards.
                                cakops[i] =
                            new CertificateKeyOperator(this, cert, 
                                                       (length =
                                                           SsliteCrypto
                                                           .
                                                           readIntLE(cryptBlob, 
                                                                     j)) != 0?
                                                       new 
                                                           String(cryptBlob,
                                                                  j + 4, 
                                                                  length)
                                                       : null,
                                                       cp);
                            }
                        catch (Exception e)
                            {
                                /*
                                 * Skip the rest of the record: the label, the
                                 * key link, if any, and the trailing blob.
                                 */
                                j = readBlobs(cryptBlob, j, oa, 1);
                                // Uses the same layout as the normal path: a present key link is
                                // two blobs plus a 4-byte key type, and an absent link takes 12
                                // bytes.
                                j = SsliteCrypto.readIntLE(cryptBlob, j) != 0?
                                    readBlobs(cryptBlob, j, new byte[2][], 2) + 4
                                    : j + 4 * 3;
                                j = readBlobs(cryptBlob, j, oa, 1);
                                continue;
                            }
                        // Steps past the label's length field and bytes.
                        j += length + 4;
                        length = SsliteCrypto.readIntLE(cryptBlob, j);
                        // A non-zero length means the certificate is linked to a key, and state 2
                        // marks that link; loadEntries lists store-1 entries only in that state.
                        // An absent link still takes 12 bytes.
                        if (length != 0)
                            {
                                /*
                                 * Key container, key name and key type of
                                 * the linked key.
                                 */
                                cakops[i].alias2 =
                                    new String(cryptBlob, j + 4, length);
                                j += length + 4;
                                length = SsliteCrypto.readIntLE(cryptBlob, j);
                                cakops[i].algorithm =
                                    new String(cryptBlob, j + 4, length);
                                j += length + 4;
                                cakops[i].keyType2 =
                                    SsliteCrypto.readIntLE(cryptBlob, j);
                                j += 4;
                                cakops[i].state = 2;
                            }
                        else
                            j += 4 * 3;
                        // The trailing blob is used as flags only when usage is 0.
                        j = readBlobs(cryptBlob, j, oa, 1);
                        if (usage == 0)
                            {
                                /*
                                 * Without a given usage the flags come from
                                 * the record itself.
                                 */
                                byte[] info1 = oa[0];
                                // The blob's first four bytes, read big-endian, become the flags.
                                // A missing or shorter blob leaves reserved as the constructor set
                                // it.
                                if (info1 != null && info1.length >= 4)
                                    cakops[i].reserved =
                                        SsliteCrypto
                                            .
                                            readUnsignedBE(info1, 0, 4);
                                // continue skips the assignment of usage below.
                                continue;
                            }
                    }
                cakops[i].reserved = usage;
            }
        return cakops;
    }

    /*
     * oper 0 relabels the entry, 1 removes it, any other value only clears
     * the store entries selected by usage.
     */
    private synchronized void updateEntry(Certificate2 cert, String newLabel,
                                          int usage, int oper)
        throws StoreException
    {
        byte[] ctemp = null;
        byte[] ptemp = null;

        // Only objects owned by this store are touched; null and foreign objects fall through to
        // StoreException(1). Owned objects are cast to CertificateKeyOperator.
        if (cert != null && cert.revocation == this)
            {
                CertificateKeyOperator cko = (CertificateKeyOperator)cert;
                // The two lookup blobs identify the certificate in native calls; without a chain
                // both stay null.
                if (cko.chain != null)
                    {
                        ctemp = cko.chain[0];
                        ptemp = cko.chain[1];
                    }
                try
                    {
                        // 0x1d is 1|4|8|16. Store 5 is used when usage is 0 or has a bit outside
                        // that set. For example, usage 0x20 targets store 5 and usage 0x10 does
                        // not.
                        if (usage == 0 || (usage & ~0x1d) != 0)
                            {
                                if (oper == 0)
                                    {
                                        NativeCrypto
                                            .setFriendlyName(newLabel,
                                                             ctemp,
                                                             ptemp,
                                                             5);
                                    }
                                else
                                    {
                                        NativeCrypto
                                            .deleteCertFromStore(ctemp,
                                                                 ptemp,
                                                                 5);
                                    }
                            }
                        // Key bits: renaming an entry flagged 8 is refused. Removal deletes the
                        // key pair and, for flag 4, also the store-1 certificate.
                        if ((usage & 0xc) != 0)
                            {
                                if (oper == 0)
                                    {
                                        if ((usage & 8) != 0)
                                            {
                                                throw
                                                new
                                                StoreException(1);
                                            }
                                        NativeCrypto
                                            .setFriendlyName(newLabel,
                                                             ctemp,
                                                             ptemp,
                                                             1);
                                    }
                                else
                                    {
                                        NativeCrypto
                                            .deleteKeyPair(cko.alias2,
                                                           cko.algorithm);
                                        if ((usage & 4) != 0)
                                            {
                                                NativeCrypto
                                                    .deleteCertFromStore(ctemp,
                                                                         ptemp,
                                                                         1);
                                            }
                                    }
                            }
                        // Flag 1 maps to store 2 for a certificate whose encoding equals its
                        // issuer's and to store 3 otherwise; setUsage picks the store the same
                        // way.
                        if ((usage & 1) != 0)
                            {
                                if (oper == 0)
                                    {
                                        NativeCrypto
                                            .setFriendlyName(newLabel,
                                                             ctemp,
                                                             ptemp,
                                                             cert
                                                                     .
                                                                     sameEncoding(cert
                                                                             .issuer)? 2 : 
                                                             3);
                                    }
                                else
                                    NativeCrypto.deleteCertFromStore(ctemp,
                                                 ptemp,
                                                 cert.sameEncoding(cert.
                                                              issuer)? 
                                                 2 :
                                                 3);
                            }
                        // Flag 16 maps to store 4.
                        if ((usage & 0x10) != 0)
                            {
                                if (oper == 0)
                                    {
                                        NativeCrypto
                                            .setFriendlyName(newLabel,
                                                             ctemp,
                                                             ptemp,
                                                             4
                                                             );
                                    }
                                else
                                    {
                                        NativeCrypto
                                            .deleteCertFromStore(ctemp,
                                                               ptemp,
                                                               4);
                                    }
                            }
                    }
                catch (Throwable e)
                    {
                        // Every native failure, including the refusal above, becomes
                        // StoreException(1) before the list itself is changed. Stores already
                        // updated in this call are not restored.
                        throw new StoreException(1);
                    }
                /*
                 * Now the new label goes to the database.
                 */
                if (oper == 0)
                    {
                        // The list label changes only after every native rename succeeded.
                        super.setLabel(cert, newLabel);
                        return;
                    }
                // oper 1 also drops the object from the list. Other values, such as the 2 used by
                // setUsage, leave it listed.
                if (oper == 1)
                    super.removeObject(cert);
                return;
            }
        throw new StoreException(1);
    }


    /**
     * Finds wanted in the list by encoding and, unless onePassFind is set, imports it. Only
     * foreign objects with keyType 1 are accepted. In find mode they must be in state 0; otherwise
     * state 0 or an object that is not a CertificateKeyOperator is also accepted. Any other
     * request gets StoreException(1).
     */
    synchronized Certificate2 findOrCreate(Certificate2 wanted, String label, 
                                           boolean onePassFind) throws StoreException
    {
        if (wanted != null && wanted.revocation != this && 
            wanted.keyType == 1 && 
            (wanted.state == 0 || (!(wanted instanceof CertificateKeyOperator) 
                                   && !onePassFind)))
            {
                int i = objectCount;
                while (--i >= 0)
                    {
                        if (wanted.sameEncoding(objects[i]) == true)
                            {
                                // In find mode a match counts only when it is linked to a key
                                // (state 2); otherwise null is returned.
                                if (onePassFind == true && 
                                    objects[i].state != 2)
                                    return null;
                                return objects[i];
                            }
                    }
                // A certificate in state 0 may belong to a key that is listed alone (state 5) with
                // the same modulus.
                if (wanted.state == 0)
                    {
                        CertificateKeyOperator cko;
                        /*
                         * A listed key-only entry with the same key is
                         * replaced by the certificate linked to that key.
                         */
                        i = objectCount;
                        while (--i >= 0)
                            {
                                cko = (CertificateKeyOperator)objects[i];
                                if (cko.state == 5 &&
                                    wanted.keyParts[0].equals(cko.keyParts[0])
                                    == true)
                                    {
                                        if (label == null)
                                            label = cko.name;
                                        CertificateKeyOperator linked;
                                        // The certificate is added to store 1, linked to the
                                        // existing key's container and name. The new object takes
                                        // the key-only entry's slot and key link, so objectCount
                                        // does not change.
                                        objects[i] = linked =
                                        new CertificateKeyOperator(this,
                                                                   wanted
                                                                   .encoded,
                                                                   label,
                                                                   addCertAndGetBlobs(wanted
                                                                    .encoded,
                                                                                      cko.alias2,
                                                                                      cko.algorithm,
                                                                                      cko.keyType2,
                                                                                      label,
                                                                                      1));
                                        linked.alias2 = cko.alias2;
                                        linked.algorithm = cko.algorithm;
                                        linked.keyType2 = cko.keyType2;
                                        linked.state = 2;
                                        linked.reserved = 4;
                                        linkObject(linked);
                                        /*
                                         * Detach the replaced entry from
                                         * this store.
                                         */
                                        cko.revocation = null;
                                        return linked;
                                    }
                            }
                    }
                // Find mode never creates anything.
                if (onePassFind == true)
                    {
                        return null;
                    }
                CertificateKeyOperator c2o;
                // A bare certificate goes into store 5 with no key.
                if (wanted.state == 0)
                    {
                        c2o =
                            new CertificateKeyOperator(this,
                                                       wanted.encoded,
                                                       label,
                                                       addCertAndGetBlobs(wanted
                                                        .encoded,
                                                                          null,
                                                                          null,
                                                                          0,
                                                                          label,
                                                                          5));
                    }
                else
                    {
                        // Otherwise a key pair is imported under a name made of a prefix and the
                        // current time in base 36.
                        String keyName =
                            decode("") +
                            Long.toString(System.currentTimeMillis(),
                                          36);
                        /*
                         * Import the key into the store.
                         */
                        try
                            {
                                // Index 0 supplies the modulus and its bit length, and index 2 is
                                // narrowed to int. Indexes 1 and 3 to 7 are passed as
                                // two's-complement byte arrays, which can carry a leading zero
                                // byte.
                                NativeCrypto
                                    .importKeyPair(container, keyName,
                                                   1,
                                                   wanted.publicParts[0]
                                                       .toByteArray(),
                                                   wanted.publicParts[0]
                                                       .bitLength(),
                                                   (int)wanted.publicParts[2]
                                                       .longValue(),
                                                   wanted.publicParts[1]
                                                       .toByteArray(),
                                                   wanted.publicParts[3]
                                                       .toByteArray(),
                                                   wanted.publicParts[4]
                                                       .toByteArray(),
                                                   wanted.publicParts[5]
                                                       .toByteArray(),
                                                   wanted.publicParts[6]
                                                       .toByteArray(),
                                                   wanted.publicParts[7]
                                                       .toByteArray());
                            }
                        catch (Exception e)
                            {
                                throw
                                new
                                StoreException(1);
                            }
                        // In state 5 the new object holds only the modulus and exponent and refers
                        // to the imported key. Otherwise the certificate is added to store 1
                        // linked to that key and flagged 4, as loadEntries would read it.
                        if (wanted.state == 5)
                            {
                                BigInteger[] parts = new BigInteger[2];
                                parts[0] = wanted.publicParts[0];
                                parts[1] = wanted.publicParts[1];
                                c2o =
                                    new CertificateKeyOperator(this,
                                                               parts,
                                                               label,
                                                               container,
                                                               keyName,
                                                               1);
                            }
                        else
                            {
                                c2o =
                                    new CertificateKeyOperator(this,
                                                               wanted.encoded,
                                                               label,
                                                               addCertAndGetBlobs(wanted
                                                                .encoded,
                                                                                  container,
                                                                                  keyName,
                                                                                  1,
                                                                                  label,
                                                                                  1));
                                c2o.alias2 = container;
                                c2o.algorithm = keyName;
                                c2o.keyType2 = 1;
                                c2o.state = 2;
                                c2o.reserved = 4;
                            }
                    }
                return addObject(c2o);
            }
        throw new StoreException(1);
    }

    /**
     * Copies buffer[off, off+len) and signs it with the key that cko is linked to, by container,
     * key name and key type. Because the method is static synchronized, signing is serialized
     * across all instances.
     */
    static synchronized byte[] signData(byte[] buffer, int off, int len,
                                        CertificateKeyOperator cko, int alg)
        throws Exception
    {
        byte[] data = new byte[len];
        System.arraycopy(buffer, off, data, 0, len);
        return NativeCrypto.sign(cko.alias2, cko.algorithm,
                                 cko.keyType2, data, len, alg);
    }

    /**
     * Fails at once when native code is unavailable; otherwise only the container name is
     * recorded.
     */
    public WindowsKeyStore(String container) throws StoreException
    {
        if (NativeCrypto.nativeUnavailable == true)
            throw new StoreException(1);
        this.container = container;
    }


    
    public String getContainer()
    {
        return container;
    }

    
    public void setContainer(String container)
    {
        this.container = container;
    }

    
    public static String[] queryProviders()
        throws StoreException
    {
        if (NativeCrypto.nativeUnavailable == false)
            {
                try
                    {
                        // Blob layout: a little-endian name count at offset 0, then each name as a
                        // 4-byte length followed by its bytes. j points at the name bytes, one
                        // length field ahead. After a 5-byte first name, j moves from 8 to 17, and
                        // the next length field is at 13.
                        byte[] blob = NativeCrypto.queryProviders();
                        String[] names =
                            new String[SsliteCrypto.readIntLE(blob, 0)];
                        int j = 8;  // Each name is preceded by its 32-bit length.
                        for (int i = 0; i < names.length; i++)
                            {
                                int len = SsliteCrypto.readIntLE(blob, j - 4);
                                names[i] = new String(blob, j, len);
                                j += 4 + len;
                            }
                        return names;
                    }
                catch (Throwable e)
                    {
                        // fall through
                    }
            }
        throw new StoreException(1);
    }

    /**
     * Rebuilds the list from the native stores. Store 1 is parsed before the key pairs so that
     * keys with a certificate attach to it instead of appearing alone. The other stores are then
     * merged into the objects already listed.
     */
    public synchronized void loadEntries()
        throws StoreException
    {
        byte[][] cryptData = new byte[6][];
        // The list is cleared before querying, so a failed query leaves it empty.
        objectCount = 0;
        for (int i = 0; i < objects.length; i++)
            objects[i] = null;
        /*
         * Slot 0 holds the key pairs, slots 1 to 5 the certificate stores.
         */
        try
            {
                for (int i = 1; i <= 5; i++)
                    cryptData[i] = NativeCrypto.queryCerts(i);
                cryptData[0] = NativeCrypto.queryKeyPairs();
            }
        catch (Throwable e)
            {
                throw new StoreException(1);
            }
        CertificateKeyOperator[] list1 = parseEntries(cryptData[1], null,
                                                      4);
        CertificateKeyOperator[] list0 = parseEntries(cryptData[0],
                                                      list1, 
                                                      8);
        // Only store-1 certificates linked to a key (state 2) are listed; the rest are dropped.
        for (int i = 0; i < list1.length; i++)
            {
                Certificate2 cko = list1[i];
                if (cko != null && cko.state == 2)
                    addObject(cko);
            }
        /*
         * Add the key pairs that no listed entry matches.
         */
        for (int i = 0; i < list0.length; i++)
            {
                // Key pairs already represented by an object with equal encoding are skipped.
                if (list0[i] != null)
                    {
                        int j = objectCount;
                        while (--j >= 0)
                            {
                                if (list0[i].sameEncoding(objects[j]) == true)
                                    break;
                            }
                        if (j < 0)
                            addObject(list0[i]);
                    }
            }
        /*
         * Now append the remaining certificate stores, merging the flags
         * of certificates that are already listed.
         */
        for (int i = 2; i <= 5; i++)
            {
                // Stores 2 and 3 give flag 1 and store 4 gives 16; store 5 passes 0, so each
                // record supplies its own flags.
                CertificateKeyOperator[] list =
                    parseEntries(cryptData[i], 
                                 null,    
                                 (i < 4? 1 :
                                  (i == 4? 16 : 
                                   0)));
                for (int j = 0; j < list.length; j++)
                    {
                        Certificate2 item;
                        if ((item = list[j]) != null)
                            {
                                int k = objectCount;
                                while (--k >= 0)
                                    {
                                        if (item.sameEncoding(objects[k]) == 
                                            true)
                                            {
                                                item = (CertificateKeyOperator)objects[k];
                                                break;
                                            }
                                    }
                                // A certificate found in several stores stays one object whose
                                // reserved combines their flags. For example, store 2 (1) followed
                                // by store 4 (16) gives 17.
                                if (item == list[j])
                                    addObject(item);
                                else
                                    {
                                        item.reserved |= 
                                            list[j].reserved;
                                    }
                            }
                    }
            }
    }

    
    /**
     * Deletes the entry from every native store its reserved bits name, then drops it from the
     * list.
     */
    public void removeObject(Certificate2 cert) throws StoreException
    {
        updateEntry(cert, null, cert.reserved, 1);
    }

    
    /**
     * Renames the entry in every store its reserved bits name, then updates the list label.
     */
    public synchronized void setLabel(Certificate2 cert, String label)
        throws StoreException
    {
        updateEntry(cert, label, cert.reserved, 0);
    }

    
    /**
     * Moves an owned entry between native stores so that its reserved bits become usage. Dropped
     * stores are cleared first, then new ones are added. A usage equal to the current bits does
     * nothing.
     */
    public void setUsage(Certificate2 cert, int usage)
        throws StoreException
    {
        if (cert == null || cert.revocation != this)
            throw new StoreException(1);
        else
            {
                if (cert.reserved == usage)
                    return;
                // removals holds the bits set now but absent from usage. For example, reserved 0x5
                // with usage 0x11 gives removals 0x4.
                int removals = cert.reserved & (cert.reserved ^ usage);
                // When reserved is 0, updateEntry still runs with removals 0, and that value
                // selects store 5 for clearing.
                if (removals != 0 || 
                    cert.reserved == 0)
                    {
                        /*
                         * First clear the usages that are dropped.
                         */
                        updateEntry(cert, null, removals,
                                    2);
                    }
                try
                    {
                        // A bit outside 0x1d, or usage 0, places the certificate in store 5.
                        int temp = usage & ~0x1d;
                        if (temp != 0 || usage == 0)
                            {
                                NativeCrypto.addCertToStore(cert.encoded, 
                                                            null, null, 0, 
                                                            cert.name,
                                                            5);
                                /*
                                 * Only called if non-zero
                                 */
                                if (temp != 0)
                                    {
                                        byte[] data;
                                        // the remaining flags as 4 big-endian bytes
                                        {
                                            // temp is written most significant byte first; for
                                            // example, 0x20 becomes 00 00 00 20. That is the
                                            // big-endian order parseEntries reads back from the
                                            // trailing blob.
                                            byte[] data1;
                                            byte[] data0 = data1 = new byte[4];
                                            int i = 0;
                                            int j = 4;
                                            do
                                                {
                                                    j--;
                                                    data0[i++] =
                                                        (byte)(temp >>> j * 8);
                                                }
                                            while (j > 0);
                                            data = data1;
                                        }
                                        NativeCrypto.
                                            setFlags(data, 
                                                     ((CertificateKeyOperator)
                                                      cert).
                                                     chain[0],
                                                     ((CertificateKeyOperator)
                                                      cert).
                                                     chain[1],
                                                     5);
                                    }
                            }
                        /*
                         * Then add the newly requested installs.
                         */
                        int diff = usage & (usage ^ cert.reserved);
                        // diff holds only newly requested bits. For example, reserved 0x5 with
                        // usage 0x11 gives diff 0x10, so only store 4 is added.
                        if ((diff & 4) != 0)
                            {
                                NativeCrypto.addCertToStore(cert.encoded,
                                                       null, null, 0, cert.name,
                                                       1);
                            }
                        if ((diff & 1) != 0)
                            {
                                NativeCrypto.addCertToStore(cert.encoded,
                                                       null, null, 0, cert.name,
                                                       cert.sameEncoding(cert.issuer)?
                                                       2 : 3);
                            }
                        if ((diff & 0x10) != 0)
                            {
                                NativeCrypto.addCertToStore(cert.encoded,
                                                       null, null, 0, cert.name,
                                                       4);
                            }
                        // reserved is updated only after every native call succeeded.
                        cert.reserved = usage;
                    }
                catch (Throwable e)
                    {
                        throw new StoreException(1);
                    }
            }
    }

    /**
     * Lookups made while linking are refused; all other lookups go to the inherited search with
     * duringLink false.
     */
    public Certificate2 findMatching(CertEntry wanted, boolean duringLink)
        throws StoreException
    {
        if (duringLink == true)
            {
                throw new StoreException(1);
            }
        else
            {
                return super.findMatching(wanted, false);
            }
    }

    /**
     * Entries cannot be added to this store directly.
     */
    public void put(String name, byte[] encoded, byte[] optionalPrivateKey)
    {
        throw new StoreException(1);
    }

    /**
     * Accepts only keyType 1 and a positive bit length divisible by 8. The pair is generated in
     * the container under a time-based name and listed as a key-only entry with no certificate.
     */
    public synchronized Certificate2 generateKey(int keyType, 
                                                 int radix, byte[] bloat, 
                                                 String label)
    {
        if (keyType != 1 || 
            radix <= 0 || radix % 8 != 0)
            throw new StoreException(1);
        /*
         * Generate the new key into the store under a time based key name.
         */
        String keyName = decode("")
                                 + Long.toString(System.currentTimeMillis(), 36);
        byte[] blob;
        try
            {
                blob =
                    NativeCrypto.generateKeyPair(container, keyName, 
                                                 1,
                                                 radix);
            }
        catch (Exception e)
            {
                throw new StoreException(1);
            }
        /*
         * The blob holds the public exponent followed by the modulus.
         */
        BigInteger[] parts = new BigInteger[2];
        // The blob starts with the 4-byte little-endian public exponent, followed by radix / 8
        // modulus bytes; for 2048 bits that is 256 bytes read from offset 4.
        parts[1] = BigInteger.valueOf(SsliteCrypto.readIntLE(blob, 0));
        byte[] modulus = new byte[radix / 8];
        System.arraycopy(blob, 4, modulus, 0, modulus.length);
        parts[0] = new BigInteger(1, modulus);
        return addObject(new CertificateKeyOperator(this, parts, label,
                                                    container, keyName, 1));
    }

    /**
     * Lookup only: findOrCreate in find mode returns a key-linked match or null and never imports.
     */
    public synchronized Certificate2 find(Certificate2 desired, String name)
    {
        return findOrCreate(desired, name, true);
    }

    /**
     * Returns what NativeCrypto.generateRandom yields for the container and rounds, or null when
     * that call throws.
     */
    public byte[] getEncodedKey(int rounds)
    {
        try
            {
                return NativeCrypto.generateRandom(container, rounds);
            }
        catch (Throwable e)
            {
                return null;
            }
    }

    /*
     * Reverses the XOR masking applied to embedded string constants.
     */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        int i = 0;
        do
            {
                int mask;
                // The mask is chosen by the character's position modulo 5, so the same pattern
                // repeats every five characters.
                switch (i % 5)
                    {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    default:
                        mask = 86;
                        break;
                    }
                chars[i] = (char)(chars[i] ^ mask);
            }
        while (++i < chars.length);
        return new String(chars);
    }

}
