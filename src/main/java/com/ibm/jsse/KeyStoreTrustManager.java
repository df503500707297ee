package com.ibm.jsse;

import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

final class KeyStoreTrustManager implements X509TrustManager {
    KeyStore keyStore;
    com.ibm.sslite.KeyStoreSession store;
    static private boolean debug = false;
    static {
        String prop = (String) AccessController
                .doPrivileged(new SystemPropertyAction());
        if (prop != null)
            debug = prop.equalsIgnoreCase(decryptString(""));
    }

    // our internal validation code
    // results in a true result. Only local trust the server side
    // by any algorithm

    private void verifyChain(X509Certificate[] chain, boolean server,
            String certificateAlgorithm) throws CertificateException {
        com.ibm.sslite.Certificate2 endCert = null, tmp;
        int i;
        boolean validationComplete;

        // if we have no certificates, we are sane as we obviously did not add
        // it!
        if (chain == null || chain.length == 0)
            throw new IllegalArgumentException(decryptString(""));
        if (certificateAlgorithm == null || certificateAlgorithm.length() == 0)
            throw new IllegalArgumentException(decryptString(""));
        Date now = new Date();

        try {
            validationComplete = false;
            // check each link consitency and if it is one we added ,
            // we are locally trusted
            for (i = 0; i < chain.length && !validationComplete; i++) {

                // are we time consistent
                chain[i].checkValidity(now);
                tmp = new com.ibm.sslite.Certificate2(chain[i].getEncoded(),
                        null);
                // part of our keystore?
                if (i == 0)
                    endCert = tmp;
                else // check next link
                if (tmp.validateChain(endCert, true))
                    validationComplete = true;
            }// end consitency check with in the chain

            // look in the keystore to see if we trust the last known
            // link. Aka find a real trusted root ca

            if (!store.hasMatchingKey(endCert, server))
                throw new CertificateException();

            // check the key usage to see if it
            // conforms with what we are being asked to check
            checkCertificatePurpose(chain[0], certificateAlgorithm, server);
        } catch (com.ibm.sslite.StoreException ex) {
            if (ex.reason == 2)
                throw new CertificateException(decryptString(""));
            if (ex.reason == 14)
                throw new CertificateException(decryptString(""));
            if (ex.reason == 10)
                throw new CertificateException(decryptString(""));
            if (ex.reason == 23)
                throw new CertificateException(decryptString(""));
            throw new CertificateException();
        } catch (CertificateException e) {
            throw e;
        }
        return;
    }

    KeyStoreTrustManager(KeyStore ks) throws KeyStoreException {
        keyStore = ks;
        store = new com.ibm.sslite.KeyStoreSession();
        try {
            store.openStore(ks, null);
        } catch (Exception e) {
            if (debug)
                e.printStackTrace();
            throw new KeyStoreException();
        }
    }// end Constructor

    public void checkClientTrusted(X509Certificate[] chain,
            String certificateAlgorithm) throws CertificateException {

        if (debug) {
            System.out.println(decryptString(""));
            for (int i = 0; i < chain.length; i++)
                System.out.println(decryptString("") + chain[i].toString());
        }
        verifyChain(chain, false, certificateAlgorithm);
    }// end checkClientTrusted()

    public void checkServerTrusted(X509Certificate[] chain,
            String certificateAlgorithm) throws CertificateException {
        if (debug) {
            System.out.println(decryptString(""));
            for (int i = 0; i < chain.length; i++)
                System.out.println(decryptString("") + chain[i].toString());
        }
        verifyChain(chain, true, certificateAlgorithm);
    }// end checkServerTrusted()

    public X509Certificate[] getAcceptedIssuers() {
        HashMap<X509Certificate, X509Certificate> hm = new HashMap<X509Certificate, X509Certificate>();
        X509Certificate[] certs = null;
        try {
            Enumeration<String> e = keyStore.aliases();
            while (e.hasMoreElements()) {
                String alias = (String) e.nextElement();
                if (keyStore.isCertificateEntry(alias)) {
                    Certificate c = keyStore.getCertificate(alias);
                    if (c instanceof X509Certificate) {
                        hm.put((X509Certificate) c, (X509Certificate) c);
                    }
                }
            }
            certs = new X509Certificate[hm.size()];
            hm.values().toArray(certs);
        } catch (Exception ex) {
        }
        return certs;
    }

    private void checkCertificatePurpose(X509Certificate c,
            String certificateAlgorithm, boolean server)
            throws CertificateException {

        Set<String> critical = c.getCriticalExtensionOIDs();

        // if no extensions are available, not much we can do
        if (critical == null || critical.isEmpty())
            return;

        // check the key usage bits when the matching extension is critical
        if (critical.contains(decryptString(""))) {
            boolean[] keyUsage = c.getKeyUsage();

            // if no key usage, we have a problem, nothing to check
            if (keyUsage == null || keyUsage.length == 0)
                throw new CertificateException(decryptString(""));

            // our key usage is based on index 0 and index 2
            // digital signature and Key Encipherment
            boolean digitalSignature = keyUsage[0];
            boolean keyEncipherment = (keyUsage.length >= 3) ? keyUsage[2]
                    : false;

            if (server == false) {
                if (digitalSignature == false)
                    throw new CertificateException(decryptString(""));
            } else
            // the order of these checks matters
            if (certificateAlgorithm.indexOf(decryptString("")) != -1) {
                // do we need to be signed?
                if (digitalSignature == false)
                    throw new CertificateException(decryptString(""));
            } else if (certificateAlgorithm.indexOf(decryptString("")) != -1) {
                // do we need to be signed?
                if (digitalSignature == false)
                    throw new CertificateException(decryptString(""));
            } else if (certificateAlgorithm.indexOf(decryptString("")) != -1) {
                // do we need to be signed?
                if (digitalSignature == false)
                    throw new CertificateException(decryptString(""));
            } else if (certificateAlgorithm.indexOf(decryptString("")) != -1) {
                // do we need to be encrypted?
                if (keyEncipherment == false)
                    throw new CertificateException(decryptString(""));
            } else if (certificateAlgorithm.indexOf(decryptString("")) != -1) {
                // do we need to be signed?
                if (digitalSignature == false)
                    throw new CertificateException(decryptString(""));
            } else
                throw new CertificateException(decryptString(""));

        } // end CheckKeyUsage

        // check the extended key usage when the system property allows it
        // and the matching extension is critical
        if ((System.getProperty(decryptString("")).compareTo(decryptString("")) >= 0)
                && critical.contains(decryptString(""))) {
            List<String> keyUsage = c.getExtendedKeyUsage();
            if (server && !keyUsage.contains(decryptString(""))
                    || !server && !keyUsage.contains(decryptString("")))
                throw new CertificateException(decryptString(""));
        }
    }
    private static String decryptString(String encryptedString){
		// XOR each character with a repeating five-character mask
		char[] key = {(char) 35,(char) 29,(char) 26,(char) 36,(char) 41};
		char[] x = encryptedString.toCharArray();
		int i = 0;
		do {
			x[i] = (char) (x[i] ^ key[i % 5]);
			i++;
		} while (i < x.length);
		return new String(x);
	}
}// end class KeyStoreTrustManager
