/*
 * Wraps either a certificate or a bare key that lives in a Windows key store, so the library can
 * sign with it. Both constructors point revocation at the owning store: the first keeps the
 * certificate bytes and chain, and the second passes key parameters upward and records the alias,
 * algorithm and second key type. generateSignature can first wrap the input in a hash block, then
 * maps the hash type to a numeric code and passes the data to WindowsKeyStore.signData. If one
 * particular exception class is thrown, it makes a reflective call and retries once.
 */
package com.ibm.sslite;

import java.math.BigInteger;

class CertificateKeyOperator extends Certificate2
{

    /**
     * Alias of the key in the store, set only by the parameter-based constructor.
     */
    String alias2;

    /**
     * Certificate chain given with the certificate; stays null when the object is built from key
     * parameters.
     */
    byte[][] chain;

    String algorithm;

    int keyType2;

    CertificateKeyOperator(ObjectStore store, byte[] cert, String label, byte[][] chain)
    {
        super(cert, label);
        this.revocation = store;
        this.chain = chain;
    }

    CertificateKeyOperator(ObjectStore store, BigInteger params[], String cert_label, String alias, String algorithm, int keyType2)
    {
        super(params, null, cert_label);
        this.revocation = store;
        this.alias2 = alias;
        this.algorithm = algorithm;
        this.keyType2 = keyType2;
    }

    // XORs each character with a five-byte repeating key
    private static String unscramble(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char)(chars[i]^key);
            i++;
        }
        while (i < length);
        return new String(chars);
    }

    /**
     * Always false, because the private key stays in the store and signing is delegated to it.
     */
    boolean isFullKey()
    {
        return false;
    }

    /**
     * Caches the parameter class for the reflective call, so it is loaded at most once.
     */
    static Class paramClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy initialiser
     * above can call this inline.
     */
    static Class loadClass(String cl) 
    {
        try {
            return Class.forName(cl);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public byte[] generateSignature(byte[] data, int offset, int len, int sigType)
    {
        // Only states 5 and 2 may sign; every other state falls through to the StoreException(1)
        // at the end.
        if (state == 5 || state == 2)
        {
            // The low 16 bits carry the hash type. When it is nonzero, the data is replaced by the
            // wrapped block and offset and len are reset to cover all of it.
            int hash_type = sigType&0xffff;
            if (hash_type != 0)
            {
                data = wrapBlock(data, offset, len, hash_type, 0);
                offset = 0;
                len = data.length;
            }
            // Bit 0x10000 asks for a mode this operator rejects; the check runs after the wrapping
            // step.
            if ((sigType&0x10000) != 0)
                throw new StoreException(1);
            // done limits the retry to one extra pass, so a second failure of any kind ends in
            // StoreException(15).
            for (boolean done = false;;)
                try
                {
                    int l = 0;
                    // Hash type 4 maps to 32771, 5 maps to 32772, and any other value, including
                    // 0, maps to 32776.
                    switch (hash_type)
                    {
                        case 4:
                            l = 32771;
                            break;
                        case 5:
                            l = 32772;
                            break;
                        default:
                            l = 32776;
                            break;
                    }
                    return WindowsKeyStore.signData(data, offset, len, this, l);
                }
                catch (Throwable e)
                {
                    // retry once after the reflective call for one specific failure type
                    if (!done && e.getClass().getName().equals(unscramble("")))
                    {
                        try
                        {
                            Class cls = Class.forName(unscramble(""));
                            Class[] paramTypes = new Class[] { paramClass != null ? paramClass : (paramClass = loadClass(unscramble(""))) };
                            Object[] args = new Object[] { unscramble("") };
                            cls.getMethod(unscramble(""), paramTypes).invoke(cls, args);
                        }
                        catch (Exception e2) {}
                        // Failures of the reflective call itself are swallowed, so the retry
                        // happens whether or not that call worked.
                        done = true;
                        continue;
                    }
                    throw new StoreException(15);
                }
        }
        throw new StoreException(1);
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
