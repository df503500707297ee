package com.ibm.jsse;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

import javax.net.ssl.X509KeyManager;

final class KeyStoreKeyManager implements X509KeyManager {
    private char[] password;
    private KeyStore keyStore;
    com.ibm.sslite.KeyStoreSession store;

    // Load all the keys
    // unless otherwise forbidden via the meta attributes
    KeyStoreKeyManager(KeyStore ks, char[] pw) throws KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        keyStore = ks;
        password = pw;
        store = new com.ibm.sslite.KeyStoreSession();
        try {
            String pwStr = password == null ? "" : new String(password);
            store.openStore(ks, pwStr);
            com.ibm.sslite.Certificate2[] list = store.getObjectsByUsage(-1);
            for (int i = 0; i < list.length; i++) {
                int meta = store.getUsage(list[i]);
                if ((meta & 4) == 0) {
                    // entries without a key and its certificate are not used
                    store.setUsage(list[i], 0);
                }
            }
        } catch (com.ibm.sslite.StoreException ex) {
            if (ex.reason == 3)
                throw new UnrecoverableKeyException();
            if (ex.reason == 23)
                throw new NoSuchAlgorithmException();
            throw new KeyStoreException();
        }
    }

    // Load all the keys
    // unless otherwise forbidden via the meta attributes
    KeyStoreKeyManager(KeyStore ks, char[] pw, String storeType)
            throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        keyStore = ks;
        password = pw;
        store = new com.ibm.sslite.KeyStoreSession();
        try {
            String pwStr = password == null ? "" : new String(password);
            store.open(ks, pwStr, storeType);
            com.ibm.sslite.Certificate2[] list = store.getObjectsByUsage(-1);
            for (int i = 0; i < list.length; i++) {
                int meta = store.getUsage(list[i]);
                if ((meta & 4) == 0) {
                    // entries without a key and its certificate are not used
                    store.setUsage(list[i], 0);
                }
            }
        } catch (com.ibm.sslite.StoreException ex) {
            if (ex.reason == 3)
                throw new UnrecoverableKeyException();
            if (ex.reason == 23)
                throw new NoSuchAlgorithmException();
            throw new KeyStoreException();
        }

    }// end Constructor

    // common routine
    private String[] findAliases(String keyType, Principal[] issuers,
            boolean serverAlias) {
        String alias;
        int nIssuerCount = (issuers != null) ? issuers.length : 0;
        HashMap<String, String> hm = new HashMap<String, String>();
        try {
            for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
                alias = (String) e.nextElement();

                // if the keys, not found at this alias,
                // search some more
                if (keyStore.isKeyEntry(alias)) {

                    // if our algorithms do not match,
                    // maintain looking
                    Certificate certs[] = keyStore.getCertificateChain(alias);
                    if ((certs == null) || (certs.length == 0)
                            || !(certs[0] instanceof X509Certificate)
                            || !keyType.equals(((X509Certificate) certs[0])
                                    .getPublicKey().getAlgorithm()))
                        continue;

                    // if we have no issuers, we are set
                    if (nIssuerCount == 0)
                        hm.put(alias, alias);
                    else
                        loop1: for (int i = 0; i < certs.length
                                && (certs[i] instanceof X509Certificate); i++) {

                            // if we have issuers, at least one must match
                            Principal pX = ((X509Certificate) certs[i])
                                    .getIssuerDN();
                            for (int j = 0; j < nIssuerCount; j++)
                                if (pX.equals(issuers[j])) {
                                    hm.put(alias, alias);
                                    break loop1;
                                }
                        }
                }
            }
        } catch (Exception ex) { // ignored
        }
        return hm.values().toArray(new String[hm.size()]);
    }

    // DESCRIPTION
    // Returns valid certificate chain aliases that have
    // .Algorithm @issuers public keys and have the appropriate
    // certificate chain associated.
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return (findAliases(keyType, issuers, false));
    }// end getClientAliases

    // DESCRIPTION
    // Chooses the first valid certificate alias from the list
    // returned by getClientAliases.
    public String chooseClientAlias(String[] certificateAlgorithms,
            Principal[] issuers, Socket socket) {
        String[] r;

        // If No constraints are set, we have a problem
        if (certificateAlgorithms == null)
            return null;
        for (int i = 0; i < certificateAlgorithms.length; i++) {
            if ((r = getClientAliases(certificateAlgorithms[i], issuers)) != null
                    && (r.length > 0))
                return (r[0]);
        }
        return null;
    }// end chooseClientAlias

    // DESCRIPTION
    // Returns valid certificate chain aliases that have
    // .Algorithm @issuers public keys and have the appropriate
    // certificate chain associated.
    public String[] getServerAliases(String keyType, Principal[] issuers) {

        // if no key type, don't even bother
        if (keyType == null)
            return null;
        return (findAliases(keyType, issuers, true));
    }// end getServerAliases

    // DESCRIPTION
    // Chooses the first valid certificate alias from the list
    // returned by getServerAliases.
    public String chooseServerAlias(String keyType, Principal[] issuers,
            Socket socket) {
        String[] r;

        // Always take the first valid match, rather than looping the alogirhtms
        // , if no constraints set, we have a problem
        if (keyType == null)
            return null;
        r = getServerAliases(keyType, issuers);
        if (r != null && r.length > 0)
            return (r[0]);
        return null;
    }// end chooseServerAlias

    // DESCRIPTION
    // Returns the certificate chain associated with the
    // first valid matching alias.
    public X509Certificate[] getCertificateChain(String alias) {
        // if no alias, don't even bother
        if (alias == null)
            return null;
        try {
            if (keyStore.isKeyEntry(alias)) {
                Certificate certs[] = keyStore.getCertificateChain(alias);
                if (certs != null && certs.length > 0
                        && (certs[0] instanceof X509Certificate)) {
                    if (certs instanceof X509Certificate[])
                        return ((X509Certificate[]) certs);
                    X509Certificate x509Certs[] = new X509Certificate[certs.length];
                    System.arraycopy(certs, 0, x509Certs, 0, x509Certs.length);
                    return (x509Certs);
                }
            }
        } catch (Exception ex) { // ignored
        }
        return null;
    }// end getCertificateChain

    // DESCRIPTION
    // Returns the private key stored under the given alias.
    public PrivateKey getPrivateKey(String alias) {
        // if no alias, don't even bother
        if (alias == null)
            return null;
        try {
            return (PrivateKey) keyStore.getKey(alias, password);
        } catch (Exception ex) {
        }
        return null;
    }// end getPrivateKey

}// end class KeyStoreKeyManager
