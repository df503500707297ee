/*
 * Loads the entries of a java.security.KeyStore into the inherited ObjectStore list, and builds a
 * new KeyStore back from that list. open walks every alias. A key entry whose private key can be
 * recovered becomes a Certificate2, or a PrivateKeyOperator when a provider name is given, flagged
 * in reserved with 4 if it has a chain and 8 if not; the rest of its chain is registered through
 * getOrCreate. A certificate-only entry gets flag 1. exportKeyStore reads those reserved flags
 * back to decide which objects become key entries, certificate entries or both, and replaces the
 * shared keyStore field with the store it builds. Direct puts and lookups made during linking are
 * refused with StoreException.
 */
package com.ibm.sslite;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

public class KeyStoreSession extends ObjectStore
{
    /**
     * Source store set by open. It is replaced by the store exportKeyStore returns, so later
     * getPrivateKey calls read from that new store.
     */
    KeyStore    keyStore;
    /**
     * Class name of a security provider given to open. When it is non-null, key entries are
     * wrapped as PrivateKeyOperator and keep the PrivateKey object instead of an encoded copy.
     */
    String      providerName;

    static long startTime = System.currentTimeMillis();

    /**
     * Returns the key stored under alias, unlocked with pin. A null pin or an
     * UnrecoverableKeyException yields null, and open then skips the entry. Store and algorithm
     * failures become StoreException codes 2 and 23.
     */
    PrivateKey getPrivateKey(String alias, String pin)
    {
        try
            {
                return pin != null? 
                    (PrivateKey)keyStore.getKey(alias, pin.toCharArray()) : null;
            }
        catch (UnrecoverableKeyException e)
            {
                return null;
            }
        catch (KeyStoreException e)
            {
                throw new StoreException(2);
            }
        catch (NoSuchAlgorithmException e)
            {
                throw new StoreException(23);
            }
    }

    /**
     * Reloads the object list from keyStore. A KeyStoreException becomes StoreException(2). A
     * StoreException is printed and rethrown. Any other exception, including provider loading
     * failures, is printed and becomes StoreException(1).
     */
    public synchronized void open(KeyStore keyStore, String pin, 
                                  String providerName)
        throws StoreException
    {
        this.name = pin;

        try
            {
                // Resetting the count empties the list as the duplicate search below sees it,
                // because that search only scans indexes below objectCount.
                objectCount = 0;
                this.providerName = providerName;
                // A named provider that is not yet registered is instantiated by class name and
                // added to the JCA provider list before any entry is read.
                if (providerName != null && 
                    Security.getProvider(providerName) == null)
                    {
                        Security.addProvider(
                            (Provider)Class.forName(providerName).newInstance());
                    }
                this.keyStore = keyStore;
                /*
                 * Now enumerate the entries in the store and add them
                 * to this store.
                 */
                Enumeration e = keyStore.aliases();
                while (e.hasMoreElements())
                    {
                        String alias = (String)e.nextElement();
                        // Key entries are registered with their chain; every other alias is
                        // treated as a trusted certificate entry.
                        if (keyStore.isKeyEntry(alias) == true)
                            {
                                // The label from describe(alias, true) is also used as the
                                // password that unlocks the private key.
                                String label = describe(alias, true);
                                PrivateKey pkey = getPrivateKey(alias, label);
                                // An entry whose key cannot be recovered is skipped silently and
                                // leaves no object behind.
                                if (pkey != null)
                                    {
                                        Certificate[] certs = 
                                            keyStore.getCertificateChain(alias);
                                        // Only the first certificate of the chain, the entry's own
                                        // certificate, is kept with the key; a null chain leaves
                                        // the data null.
                                        byte[] data = certs == null? 
                                            null : certs[0].getEncoded();
                                        Certificate2 cert;
                                        // Without a provider, the key material itself is copied
                                        // out in encoded form. With a provider, the PrivateKey
                                        // object is passed to PrivateKeyOperator and no encoding
                                        // is taken.
                                        if (providerName == null)
                                            {
                                                byte[] encoded = null;
                                                if (pkey != null)
                                                    {
                                                        String
                                                            fmt =
                                                            pkey.getFormat()
                                                            .
                                                            toUpperCase();
                                                        // Keys whose upper-cased format matches neither
                                                        // accepted encoding are skipped by continue, before
                                                        // anything is added to the list.
                                                        if (!fmt
                                                            .
                                                            equals(decode(""))
                                                            &&
                                                            !fmt
                                                            .
                                                            equals(decode("")))
                                                            continue;
                                                        encoded =
                                                            pkey.getEncoded();
                                                    }
                                                cert =
                                                    new Certificate2(data,
                                                                     encoded,
                                                                     null);
                                            }
                                        else
                                            cert =
                                                new PrivateKeyOperator(data,
                                                                       null,
                                                                       pkey);
                                        // Flag 4 marks a key entry that has a chain and flag 8 one
                                        // without a chain. exportKeyStore chooses between a
                                        // chained and an empty chain from exactly these bits.
                                        cert.reserved = 
                                            certs != null? 4 : 8;
                                        /*
                                         * Check to see if this certificate is
                                         * already in the list.
                                         */
                                        int i = objectCount;
                                        // Searches backwards for a listed object with the same
                                        // encoding; i ends at -1 when none matches. For example,
                                        // with objectCount 3 and a match at index 1, i stops at 1
                                        // and that slot is replaced below.
                                        while (--i >= 0 && 
                                               cert.sameEncoding(objects[i]) == 
                                               false)
                                            {}
                                        if (i < 0)
                                            addObject(cert);
                                        else
                                            {
                                                /*
                                                 * Already listed: replace the
                                                 * entry and keep its old name
                                                 * as the alias.
                                                 */
                                                cert.reserved |= 1;
                                                // The replacement keeps flag 1, so exportKeyStore
                                                // still writes a certificate entry for it, under the
                                                // earlier object's name stored here as alias.
                                                cert.alias = objects[i].name;
                                                objects[i] = cert;
                                            }
                                        // revocation records the owning store; updateEntry in
                                        // WindowsKeyStore tests this same field before acting on
                                        // an object.
                                        cert.revocation = this;
                                        // The KeyStore alias becomes the name, which
                                        // exportKeyStore reuses as the entry alias.
                                        cert.name = alias;
                                        cert.label = label;
                                        /*
                                         * Register the rest of the
                                         * certificate chain.
                                         */
                                        if (certs != null)
                                            {
                                                // Index 0 is already represented by cert, so the
                                                // loop stops above 0 and registers issuers from the
                                                // last index down to 1. A chain of three registers
                                                // indexes 2 and 1.
                                                i = certs.length;
                                                while (--i > 0)
                                                    {

                                                        Certificate2 weird =
                                                        new
                                                        Certificate2(certs[i].
                                                                     getEncoded(),
                                                                     null);
                                                        // Chain certificates go to getOrCreate with no
                                                        // label, and no reserved flag is set on them here.
                                                        getOrCreate(weird,
                                                                    null);
                                                    }
                                            }
                                    }
                            }
                        else
                            {
                                /*
                                 * Trusted certificate only.
                                 */
                                Certificate2 weird =
                                    new Certificate2(keyStore.getCertificate(alias).getEncoded(),
                                                     null);
                                // getOrCreate may return an object that is already listed, so flag
                                // 1 is OR-ed in and an existing name is kept.
                                weird = getOrCreate(weird, alias);
                                weird.reserved |= 1;
                                if (weird.name == null)
                                    weird.name = alias;
                            }
                    }
            }
        catch (java.security.KeyStoreException e)
            {
                throw new StoreException(2);
            }
        catch (StoreException e)
            {
                e.printStackTrace();
                throw e;
            }
        catch (Exception e)
            {
                e.printStackTrace();
                throw new StoreException(1);
            }
    }


    
    /**
     * Opens without a provider, so key entries carry their encoded keys.
     */
    public synchronized void openStore(KeyStore keyStore, String pin)
        throws StoreException
    {
        open(keyStore, pin, null);
    }

    /**
     * Builds a fresh KeyStore of the same type from the object list, using pin as its password.
     * Any exception is swallowed and replaced by StoreException(1), including the one thrown for
     * unsupported flags.
     */
    public synchronized KeyStore exportKeyStore(String pin)
        throws StoreException
    {
        this.name = pin;
        try
            {
                KeyStore myKeyStore = KeyStore.getInstance(keyStore.getType());
                // Loading from a null stream initializes an empty store of that type.
                myKeyStore.load(null, this.name.toCharArray());
                CertificateFactory cf = 
                    CertificateFactory
                            .getInstance(decode(""));
                // Objects are written from the last listed to the first.
                int i = objectCount;
                // t names objects that have no name: the milliseconds in base 36, incremented on
                // each use so that unnamed objects in one export get different aliases. For
                // example, t = 35 gives "z" and the next name is "10".
                long t = System.currentTimeMillis();
                while (--i >= 0)
                    {
                        Certificate2 cert = objects[i];
                        // 0xd is 1|4|8, so any other bit aborts the whole export. For example,
                        // reserved 0x5 passes and 0x10 fails.
                        int flags = cert.reserved;
                        /*
                         * Only entries flagged with 0x1, 0x4 or 0x8 can be
                         * exported.
                         */
                        if ((flags & ~0xd) != 0)
                            throw new StoreException(1);
                        String temp = cert.name;
                        if (temp == null)
                            temp = "" + Long.toString(t++, 36);
                        String certLabel = temp;
                        // 0xc selects key entries. Flag 4 builds the chain from issuer links; flag
                        // 8 stores the key with an empty chain.
                        if ((flags & 0xc) != 0)
                            {
                                Certificate[] chain = null;
                                if ((flags & 4) != 0)
                                    {
                                        Certificate2 isucc = null;
                                        Certificate2 ss = cert;
                                        int          k = 0;
                                        // Counts issuer steps until a self-issued certificate or a
                                        // null issuer. For leaf, then CA, then a self-issued root,
                                        // k ends at 2 and the chain gets 3 slots.
                                        while ((ss.issuer != ss) &&
                                                (isucc =
                                                    ss.issuer) != null)
                                            {
                                                ss = isucc;
                                                k++;
                                            }

                                        /*
                                         * Create certificate chain
                                         * and populate it.
                                         */
                                        chain = new Certificate[k + 1];
                                        ss = cert;
                                        k = 0;
                                        // Walks the same issuer links again and turns each stored
                                        // encoding back into a Certificate through the factory.
                                        do
                                            {
                                                chain[k] =
                                                    cf.generateCertificate(new ByteArrayInputStream(ss.encoded));
                                                ss = ss.issuer;
                                            }
                                        while (++k < chain.length);
                                    }
                                // The key entry holds a PrivateKeyHandle built from this store,
                                // the public key encoding and the key type, not the key material.
                                // describe(cert.name, false) supplies the entry password.
                                myKeyStore
                                    .setKeyEntry(certLabel,
                                                 new PrivateKeyHandle(this,
                                                                      cert
                                                                             .getPublicKeyEncoded(),
                                                                      cert
                                                                             .keyType),
                                                 describe(cert.name,
                                                                 false)
                                                     .toCharArray(),
                                                 chain ==
                                                 null? new Certificate[0]
                                                : chain);
                            }
                        // Flag 1 also writes a trusted-certificate entry, alongside any key entry
                        // written above.
                        if ((flags & 1) != 0)
                            {
                                /*
                                 * If the certificate also has a key entry,
                                 * the certificate entry gets a modified
                                 * alias.
                                 */
                                String name_of_entry = certLabel;
                                // An object that also has a chained key entry needs a different
                                // alias for its certificate entry. It uses the alias recorded by
                                // open if there is one, otherwise certLabel with a suffix
                                // appended.
                                if ((flags & 4) != 0)
                                    name_of_entry = cert.alias == null? 
                                        certLabel + decode("")
                                                : cert.alias;
                                myKeyStore
                                    .setCertificateEntry(name_of_entry,
                                                         cf.generateCertificate(new ByteArrayInputStream(cert.encoded)));
                            }
                    }
                // The built store becomes the session's keyStore.
                return this.keyStore = myKeyStore;
            }
        catch (Exception e)
            {
            }
        throw new StoreException(1);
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
                        mask = 1;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    default:
                        mask = 65;
                        break;
                    }
                // XOR with the same mask restores the value it was applied to.
                chars[i] = (char)(chars[i] ^ mask);
            }
        while (++i < chars.length);
        return new String(chars);
    }
}
