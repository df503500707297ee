package com.ibm.sslite;

import java.security.PrivateKey;

/**
 * A private key of a store in its encoded (PKCS #8) form, as handed to a
 * java.security.KeyStore when a store is exported.
 */
final class PrivateKeyHandle implements PrivateKey
{
    private final byte[] encoded;
    private final int keyType;

    /**
     * @param store   The store that holds the key.
     * @param encoded The PKCS #8 encoding of the key.
     * @param keyType The key type of the certificate: 1 for RSA, 0 for DSA.
     */
    PrivateKeyHandle(ObjectStore store, byte[] encoded, int keyType)
    {
        // Copied so that later changes to the caller's array do not alter the key. The store
        // argument is not kept.
        this.encoded = (byte[])encoded.clone();
        this.keyType = keyType;
    }

    public String getAlgorithm()
    {
        // Any key type other than 1 reports DSA.
        return keyType == 1 ? "RSA" : "DSA";
    }

    public String getFormat()
    {
        return "PKCS#8";
    }

    public byte[] getEncoded()
    {
        // A copy, so callers cannot change the stored encoding.
        return (byte[])encoded.clone();
    }
}
