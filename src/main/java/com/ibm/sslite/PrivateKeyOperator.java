/*
 * Signs and decrypts with a java.security PrivateKey through the JCA provider named by the owning
 * KeyStoreSession. The key may be passed in at construction; otherwise it is fetched by name from
 * the session on first use, which also refreshes label. generateSignature chooses a Signature
 * algorithm name from keyType and the hash type in signing_status, and publicOperation decrypts
 * with a Cipher. Every failure inside either method, including a missing key or an unsupported
 * option, surfaces as StoreException(1).
 */
package com.ibm.sslite;

import java.security.PrivateKey;
import java.security.Signature;

import javax.crypto.Cipher;

class PrivateKeyOperator extends Certificate2
{
    /**
     * Can be null at construction; it is then looked up from the key store session the first time
     * it is needed.
     */
    PrivateKey pk;

    PrivateKeyOperator(byte[] cert, String alias, PrivateKey pk)
    {
        super(cert, null, alias);
        // State 5 marks a key without a certificate; state 2 marks one with a certificate.
        state = cert == null ? 5 : 2;
        this.pk = pk;
    }

    public byte[] generateSignature(byte[] to_be_signed, int offset, int len, int signing_status)
    {
        try
        {
            if ((signing_status&0x10000) != 0)
                throw new StoreException(1);
            // revocation must be a KeyStoreSession here; a failed cast is caught below like any
            // other error.
            KeyStoreSession kss = (KeyStoreSession)revocation;
            // The key is looked up only while pk is null, and label is updated from describe
            // before the lookup.
            if (pk == null && (pk = kss.getPrivateKey(name, label = revocation.describe(name, true))) == null)
                throw new Exception();
            Signature sig;
            String sig_name;
            int hash_type = signing_status&0xffff;
            // Hash type 0 signs the data as given, with the name chosen by keyType alone.
            if (hash_type == 0)
                sig_name = keyType == 0 ? revealString("") : revealString("");
            else if ((signing_status >>> 16) != 0)
                throw new Exception();
            else if (keyType == 0)
                sig_name = revealString("");
            else if (hash_type == 5)
                sig_name = revealString("");
            else if (hash_type == 4)
                sig_name = revealString("");
            else if (hash_type == 2)
                sig_name = revealString("");
            else
                throw new Exception();
            sig = Signature.getInstance(sig_name, kss.providerName);
            sig.initSign(pk);
            sig.update(to_be_signed, offset, len);
            return sig.sign();
        }
        catch (Throwable e) {}
        throw new StoreException(1);
    }

    byte[] publicOperation(byte to_be_transformed[], int offset, int len)
    {
        try
        {
            KeyStoreSession kss = (KeyStoreSession)revocation;
            // keyType 0 keys are refused for decryption before any key lookup.
            if (keyType == 0 || (pk == null && (pk = kss.getPrivateKey(name, label = revocation.describe(name, true))) == null))
                throw new Exception();
            Cipher c = Cipher.getInstance(revealString(""), kss.providerName);
            c.init(Cipher.DECRYPT_MODE, pk);
            return c.doFinal(to_be_transformed, offset, len);
        }
        catch (Throwable e) {}
        throw new StoreException(1);
    }

    // XORs each character with a five-byte repeating key
    private static String revealString(String s)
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
                    key = 37;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char)(chars[i]^key);
            i++;
        }
        while (i < length);
        return new String(chars);
    }
}
