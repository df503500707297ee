package com.ibm.sslite;

import com.ibm.pkcs11.PKCS11Object;

import java.math.BigInteger;

class Pkcs11KeyOperator extends Certificate2
{
    /**
     * Token key used for signing and decryption. It is null after the second constructor, which
     * makes generateSignature throw StoreException(1).
     */
    PKCS11Object signingKey;
    PKCS11Object keyObject;
    /**
     * Attribute 261 of the signing key, read once at construction and consulted by isFullKey.
     */
    boolean attrFlag;

    Pkcs11KeyOperator(ObjectStore store, PKCS11Object keyObject, String alias, byte[] cert, PKCS11Object signingKey)
    {
        super(cert, null, alias);
        state = 2;
        this.revocation = store;
        this.keyObject = keyObject;
        this.signingKey = signingKey;
        attrFlag = signingKey.getBoolAttributeValue(261); // CKA_DECRYPT
    }

    Pkcs11KeyOperator(ObjectStore store, PKCS11Object keyObject, String keystore_name, byte[]cert)
    {
        super(cert, keystore_name);
        this.revocation = store;
        this.keyObject = keyObject;
    }

    Pkcs11KeyOperator(ObjectStore store, String keystore_name, PKCS11Object keyObject)
    {
        // The modulus and exponent are read before super runs, because the superclass takes them
        // as construction arguments.
        super(extractParams(keyObject), null, keystore_name);
        state = 5;
        this.revocation = store;
        this.signingKey = keyObject;
        attrFlag = keyObject.getBoolAttributeValue(261); // CKA_DECRYPT
    }

    /**
     * result[0] is the modulus. If reading the public exponent throws,
     * KeyConstants.DEFAULT_EXPONENT fills result[1], so keys without that attribute still load.
     */
    static BigInteger[] extractParams(PKCS11Object keyObject)
    {
        BigInteger[] result = new BigInteger[2];
        result[0] = keyObject.getBigIntegerAttributeValue(288); // CKA_MODULUS
        try
        {
            result[1] = keyObject.getBigIntegerAttributeValue(290); // CKA_PUBLIC_EXPONENT
        }
        catch (Throwable e)
        {
            result[1] = KeyConstants.DEFAULT_EXPONENT;
        }
        return result;
    }

    boolean isFullKey()
    {
        // True only when keyType is nonzero, a signing key is present and attribute 261 was set.
        return (keyType != 0 && signingKey != null && attrFlag) ? true : false;
    }

    public byte[] generateSignature(byte[] data, int offset, int len, int signing_status)
    {
        if (signingKey == null)
            throw new StoreException(1);
        // Only keyType 1 can sign here; any other type raises StoreException(11).
        if (keyType != 1)
            throw new StoreException(11);
        // The returned buffer is always sigSize bytes, whatever length the token reports.
        byte [] sigResult = new byte [sigSize];
        int hash_type = signing_status&0xffff;
        if (hash_type != 0)
        {
            // The last wrapBlock argument is 0 when any bit above the low 16 is set, and 1
            // otherwise.
            data = wrapBlock(data, offset, len, hash_type, (signing_status >>> 16) != 0 ? 0 : 1);
            offset = 0;
            len = data.length;
        }
        if ((signing_status&0x10000) != 0)
        {
            byte[] to_be_signed = SsliteCrypto.oaepEncode(data, offset, len, sigSize*8);
            // A null encoding is passed back to the caller as null rather than raised.
            if (to_be_signed == null)
                return null;
            signingKey.getSession().signInit(3, null, signingKey); // CKM_RSA_X_509
            int sigLen = signingKey.getSession().sign(to_be_signed, 0, to_be_signed.length, sigResult, 0);
            // A shorter result is shifted right in place and zero-filled on the left; for example,
            // 255 bytes in a 256-byte buffer gain one leading zero.
            if (sigLen < sigResult.length)
                copyRightAligned(sigResult, 0, sigLen, sigResult);
            // keep the smaller of s and n - s
            BigInteger b = new BigInteger(1, sigResult);
            // Comparing 2·s with the modulus keyParts[0] tests whether s > n/2. For example, with
            // n = 33 and s = 20, 40 > 33, so 13 is kept.
            if (b.multiply(BigInteger.valueOf(2L)).compareTo(keyParts[0]) == 1)
                b = keyParts[0].subtract(b);
            byte [] raw = b.toByteArray();
            // toByteArray may add a leading sign byte or return fewer bytes; right-aligning trims
            // or pads the result back to sigSize.
            copyRightAligned(raw, 0, raw.length, sigResult);
            return sigResult;
        }
        else
            signingKey.getSession().signInit(1, null, signingKey); // CKM_RSA_PKCS
        int sigLen = signingKey.getSession().sign(data, offset, len, sigResult, 0);
        if (sigLen < sigResult.length)
            copyRightAligned(sigResult, 0, sigLen, sigResult);
        return sigResult;
    }

    byte[] publicOperation(byte to_be_transformed[], int offset, int len)
    {
        // Decrypts with PKCS#1 padding into a sigSize buffer, then copies out only the decSize
        // bytes the token produced.
        signingKey.getSession().decryptInit(1, null, signingKey); // CKM_RSA_PKCS
        byte[] pad_result = new byte[sigSize];
        int decSize = signingKey.getSession().decrypt(to_be_transformed, offset, len, pad_result, 0);
        byte[] result = new byte[decSize];
        System.arraycopy(pad_result, 0, result, 0, decSize);
        return result;
    }

    /**
     * Copies srcLen bytes from source at off to the end of dest and zero-fills the front. Writing
     * from the end backwards reads only indices below the one being written, so source and dest
     * may be the same array when off is 0.
     */
    static void copyRightAligned(byte[] source, int off, int srcLen, byte [] dest)
    {
        for (int i = dest.length - 1, j = srcLen - 1; i >= 0;)
        {
            dest[i] = j >= 0 ? source[off + j] : (byte)0;
            i--;
            j--;
        }
    }

    /**
     * Only non-session entries are accepted; a session entry raises StoreException(1).
     */
    public synchronized int addEntry(CertEntry entry, boolean session, boolean required)
    {
        if (session == false)
            return super.addEntry(entry, false, required);
        else
           throw new StoreException(1);
    }

}
