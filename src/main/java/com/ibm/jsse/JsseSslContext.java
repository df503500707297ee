/*
 * Adapts JSSE key and trust managers to the SSL handshake engine it extends, and holds the
 * protocol flags and client-authentication mode for sockets that share it. initManagers turns each
 * supplied manager into a handler registered with the parent; the engine later calls back into
 * checkSession, acceptCertificate, onCertificateAccepted and onCertificateError, which cast the
 * context object to a JSSESocket and ask the stored trust managers about the peer chain.
 * checkSession stores an auth type on the socket, and the trust callbacks pass that value to the
 * trust managers. Protocol flags are set through numeric levels or level names. getDefault lazily
 * builds one shared instance from the platform's default key and trust manager factories.
 */
package com.ibm.jsse;

import java.io.ByteArrayInputStream;
import java.security.AccessController;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import com.ibm.sslite.Certificate2;
import com.ibm.sslite.HandshakeConfig;
import com.ibm.sslite.SslSession;
import com.ibm.sslite.StoreException;

final class JsseSslContext extends HandshakeConfig
{
    /**
     * Lazily created shared context returned by getDefault; it is assigned only after its managers
     * were initialized without error.
     */
    private static JsseSslContext instance;
    /**
     * Set once by the static initializer from a privileged property read; it gates stack traces in
     * the static helpers and seeds traceEnabled.
     */
    private static boolean debug;
    /**
     * Copied from debug when an instance is built, so every instance method checks this field
     * rather than the static flag.
     */
    private boolean traceEnabled;
    SslSessionCache primaryContext;
    SslSessionCache secondaryContext;
    /**
     * Holds 0 for no client authentication, 1 for wanted and 2 for needed; canRetry and
     * onCertificateAccepted act on value 1.
     */
    private byte clientAuthMode;
    KeyManager[] keyManagers;
    TrustManager[] trustManagers;
    SecureRandom secureRandom;
    /**
     * These level constants use the same values as the cases in setLevel: 0 turns on SSL2 and
     * SSL3, 10 turns on all three, 20 turns on SSL2 only, 30 turns on SSL3 only and 31 turns on
     * TLS1 only.
     */
    private final int defaultLevel = 0;
    private final int firstOnlyLevel = 20;
    private final int secondOnlyLevel = 30;
    private final int thirdOnlyLevel = 31;
    private final int allLevel = 10;
    /**
     * Read in parallel with levelNames: the name at index i selects levels[i] in setLevelsByName.
     */
    private final int[] levels = {};
    private final String[] levelNames = {str(""), str(""), str(""), str(""), str(""), str("")};

    /**
     * Builds the certificate chain in the javax.security.cert form. The first loop counts links,
     * walking issuers until one is null or points back to the same object; for example a leaf, an
     * intermediate and a self-issued root give length 3. The second loop re-encodes each link. Any
     * parse failure discards the whole result and returns null, as does a null input.
     */
    static final X509Certificate[] getX509Chain(Certificate2 certificate) {
        X509Certificate[] array = null;
        if (certificate != null) {
            int length = 1;
            Certificate2 certificate2;
            Certificate2 issuer;
            // The identity check on certificate2 != issuer stops the walk at a self-signed root,
            // so a root whose getIssuer returns itself is counted once.
            for (certificate2 = certificate; (issuer = certificate2.getIssuer()) != null && certificate2 != issuer; certificate2 = issuer) {
                ++length;
            }
            array = new X509Certificate[length];
            try {
                for (int i = 0; i < length; ++i) {
                    // The chain is rebuilt from each certificate's encoded bytes, so array[0] is
                    // the leaf and the last entry is the top issuer found.
                    array[i] = X509Certificate.getInstance(certificate.getEncoded());
                    certificate = certificate.getIssuer();
                }
            }
            catch (CertificateException ex) {
                if (JsseSslContext.debug) {
                    ex.printStackTrace();
                }
                array = null;
            }
        }
        return array;
    }
    
    /**
     * Does the same walk as getX509Chain but produces java.security.cert certificates through a
     * CertificateFactory; one parse failure makes it return null.
     */
    static final java.security.cert.Certificate[] getCertificateChain(Certificate2 certificate) {
        java.security.cert.Certificate[] array = null;
        if (certificate != null) {
            int n = 1;
            Certificate2 certificate2;
            Certificate2 issuer;
            for (certificate2 = certificate; (issuer = certificate2.getIssuer()) != null && certificate2 != issuer; certificate2 = issuer) {
                ++n;
            }
            array = new java.security.cert.X509Certificate[n];
            try {
                for (int i = 0; i < n; ++i) {
                    // A factory is fetched on every pass here, while convertCertificates fetches
                    // one before its loop; both produce the same result.
                    final CertificateFactory instance = CertificateFactory.getInstance(str(""));
                    array[i] = (java.security.cert.X509Certificate)instance.generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
                    certificate = certificate.getIssuer();
                }
            }
            catch (java.security.cert.CertificateException ex) {
                if (JsseSslContext.debug) {
                    ex.printStackTrace();
                }
                array = null;
            }
        }
        return array;
    }
    
    /**
     * Synchronized so concurrent first callers build only one instance. Both factories are
     * initialized with null sources so they fall back to the provider's defaults. Any failure is
     * rethrown as a RuntimeException carrying the cause's message, and instance stays null, so a
     * later call tries the whole build again.
     */
    static synchronized JsseSslContext getDefault() {
        if (JsseSslContext.instance != null) {
            return JsseSslContext.instance;
        }
        try {
            final TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init((KeyStore)null);
            final KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyFactory.init(null, null);
            final JsseSslContext context = new JsseSslContext();
            // Passing a null SecureRandom means any CredentialProvider created by initManagers
            // receives null for its random source.
            context.initManagers(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), null);
            // The shared field is set only after initManagers succeeds, so a half-initialized
            // context is never returned.
            JsseSslContext.instance = context;
        }
        catch (Exception ex) {
            throw new RuntimeException(new StringBuffer().append(str("")).append(ex.getMessage()).toString());
        }
        return JsseSslContext.instance;
    }
    
    /**
     * Builds a context at level 0, which turns on SSL2 and SSL3 but not TLS1, with client
     * authentication off. The two session caches get sizes 0 and 1.
     */
    JsseSslContext() {
        this.clientAuthMode = 0;
        (this.primaryContext = new SslSessionCache()).setCacheSize(0);
        (this.secondaryContext = new SslSessionCache()).setCacheSize(1);
        this.traceEnabled = JsseSslContext.debug;
        this.setLevel(0);
    }
    
    /**
     * Same as the no-argument constructor but applies the given level; a value that matches no
     * case in setLevel leaves the inherited protocol flags at the parent's defaults.
     */
    JsseSslContext(final int level) {
        this.clientAuthMode = 0;
        (this.primaryContext = new SslSessionCache()).setCacheSize(0);
        (this.secondaryContext = new SslSessionCache()).setCacheSize(1);
        this.traceEnabled = JsseSslContext.debug;
        this.setLevel(level);
    }
    
    /**
     * Joins the non-null entries with single spaces, each followed by a trailing space, and passes
     * the result to the inherited setSuites. A StoreException from setSuites is rethrown as an
     * IllegalArgumentException with no message. The array itself must not be null.
     */
    final void setOptions(final String[] array) {
        try {
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                if (array[i] != null) {
                    sb.append(array[i]);
                    sb.append(" ");
                }
            }
            this.setSuites(sb.toString());
        }
        catch (StoreException ex) {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * The list comes from a fresh HandshakeConfig, not from this instance, so it reflects the
     * parent's default names whatever suites or levels were set here.
     */
    final String[] getSupportedOptions() {
        return new HandshakeConfig().getNameList();
    }
    
    /**
     * Builds the list from the three protocol flags. For example, level 0 (SSL2 and SSL3) yields 3
     * entries, level 10 (all three) yields 5, and level 31 (TLS1 only) yields 2. If anything
     * throws, a message is printed and the method returns null. It is synchronized against
     * setLevelsByName, which changes the flags while holding the same lock.
     */
    final synchronized String[] getEnabledOptions() {
        String[] array = null;
        try {
            final Vector<String> vector = new Vector<String>();
            if (this.ssl2Enabled) {
                vector.addElement(str(""));
            }
            if (this.ssl3Enabled) {
                vector.addElement(str(""));
            }
            // The extra entry added when both SSL2 and SSL3 are on appears in both branches, so it
            // does not depend on TLS1.
            if (!this.tls1Enabled) {
                if (this.ssl2Enabled && this.ssl3Enabled) {
                    vector.addElement(str(""));
                }
            }
            else {
                vector.addElement(str(""));
                vector.addElement(str(""));
                if (this.ssl2Enabled && this.ssl3Enabled) {
                    vector.addElement(str(""));
                }
            }
            if (JsseSslContext.debug) {
                System.out.println(new StringBuffer().append(str("")).append(vector.toString()).toString());
            }
            array = vector.toArray(new String[0]);
        }
        catch (Exception ex) {
            System.out.println(str(""));
        }
        return array;
    }
    
    /**
     * Runs in two passes so a bad name leaves the flags untouched. The first pass checks every
     * entry against levelNames and throws an IllegalArgumentException carrying the first unknown
     * entry. The second pass applies each accepted name in order while holding the lock. setLevel
     * overwrites all three flags, so when several names are given the last one decides the result.
     */
    final void setLevelsByName(final String[] array) throws IllegalArgumentException {
        final StringBuffer sb = new StringBuffer();
        int level = 0;
        if (array == null) {
            throw new IllegalArgumentException(str(""));
        }
        for (int i = 0; i < array.length; ++i) {
            for (int j = 0; j < this.levelNames.length; ++j) {
                if (array[i].equals(this.levelNames[j])) {
                    sb.append(array[i]);
                    sb.append(" ");
                    break;
                }
                else if (j == this.levelNames.length - 1) {
                    throw new IllegalArgumentException(array[i]);
                }
            }
        }
        // Matched names were joined with spaces above, so the tokenizer gets them back in the
        // caller's order.
        final StringTokenizer stringTokenizer = new StringTokenizer(sb.toString());
        synchronized (this) {
            while (stringTokenizer.hasMoreTokens()) {
                final String nextToken = stringTokenizer.nextToken();
                for (int i = 0; i < this.levelNames.length; ++i) {
                    if (nextToken.equals(this.levelNames[i])) {
                        // The level is taken from the entry at the same index in levels as the
                        // matched name.
                        level = this.levels[i];
                    }
                }
                this.setLevel(level);
            }
        }
    }
    
    /**
     * Passing true stores mode 2 (needed) and false stores 0. Either way it replaces any earlier
     * wanted setting, because both setters write the same field.
     */
    public void setNeedClientAuth(final boolean b) {
        this.clientAuthMode = (byte)(b ? 2 : 0);
        if (this.clientAuthMode != 0) {
            this.requireClientAuth = true;
        }
        else {
            this.requireClientAuth = false;
        }
    }
    
    public boolean isNeedClientAuth() {
        return this.clientAuthMode == 2;
    }
    
    /**
     * Passing true stores mode 1 (wanted) and still sets the inherited requireClientAuth flag.
     * Only clientAuthMode tells wanted from needed, and canRetry and onCertificateAccepted read
     * that field.
     */
    public void setWantClientAuth(final boolean b) {
        this.clientAuthMode = (byte)(b ? 1 : 0);
        if (this.clientAuthMode == 0) {
            this.requireClientAuth = false;
        }
        else {
            this.requireClientAuth = true;
        }
    }
    
    public boolean isWantClientAuth() {
        return this.clientAuthMode == 1;
    }
    
    /**
     * Stores both arrays first, then registers one handler per non-null manager in array order,
     * key managers before trust managers. A manager that is not of an X509 type stops the loop
     * with a KeyManagementException. The fields are already replaced and earlier handlers already
     * added at that point, so a failed call leaves the context partly configured. Null arrays and
     * null entries are skipped.
     */
    final void initManagers(final KeyManager[] keyManagers, final TrustManager[] trustManagers, final SecureRandom secureRandom) throws KeyManagementException {
        this.keyManagers = keyManagers;
        this.trustManagers = trustManagers;
        for (int i = 0; keyManagers != null && i < keyManagers.length; ++i) {
            if (keyManagers[i] != null) {
                // A manager backed by a key store contributes its store directly, with no
                // CredentialProvider wrapper.
                if (keyManagers[i] instanceof KeyStoreKeyManager) {
                    this.addHandler(((KeyStoreKeyManager)keyManagers[i]).store);
                }
                else if (keyManagers[i] instanceof com.ibm.net.ssl.X509KeyManagerBridge) {
                    // A bridge is unwrapped up to two levels to find a key-store-backed manager.
                    // Otherwise the bridge object itself is wrapped, provided its delegate is an
                    // adapter or an X509KeyManager of the bridged type.
                    final Object delegate = ((com.ibm.net.ssl.X509KeyManagerBridge)keyManagers[i]).getDelegate();
                    if (delegate instanceof com.ibm.net.ssl.X509KeyManagerAdapter) {
                        final Object inner = ((com.ibm.net.ssl.X509KeyManagerAdapter)delegate).getDelegate();
                        if (inner instanceof KeyStoreKeyManager) {
                            this.addHandler(((KeyStoreKeyManager)inner).store);
                        }
                        else {
                            this.addHandler(new CredentialProvider((X509KeyManager)keyManagers[i], null, secureRandom));
                        }
                    }
                    else {
                        if (!(delegate instanceof com.ibm.net.ssl.X509KeyManager)) {
                            throw new KeyManagementException();
                        }
                        this.addHandler(new CredentialProvider((X509KeyManager)keyManagers[i], null, secureRandom));
                    }
                }
                else {
                    if (!(keyManagers[i] instanceof X509KeyManager)) {
                        throw new KeyManagementException();
                    }
                    this.addHandler(new CredentialProvider((X509KeyManager)keyManagers[i], null, secureRandom));
                }
            }
        }
        // Trust managers are unwrapped with the same rules as key managers; each
        // CredentialProvider gets only the trust side and a null key manager.
        for (int j = 0; trustManagers != null && j < trustManagers.length; ++j) {
            if (trustManagers[j] != null) {
                if (trustManagers[j] instanceof KeyStoreTrustManager) {
                    this.addHandler(((KeyStoreTrustManager)trustManagers[j]).store);
                }
                else if (trustManagers[j] instanceof com.ibm.net.ssl.X509TrustManagerBridge) {
                    final Object delegate = ((com.ibm.net.ssl.X509TrustManagerBridge)trustManagers[j]).getDelegate();
                    if (delegate instanceof com.ibm.net.ssl.X509TrustManagerAdapter) {
                        final Object inner = ((com.ibm.net.ssl.X509TrustManagerAdapter)delegate).getDelegate();
                        if (inner instanceof KeyStoreTrustManager) {
                            this.addHandler(((KeyStoreTrustManager)inner).store);
                        }
                        else {
                            this.addHandler(new CredentialProvider(null, (X509TrustManager)trustManagers[j], secureRandom));
                        }
                    }
                    else {
                        if (!(delegate instanceof com.ibm.net.ssl.X509TrustManager)) {
                            throw new KeyManagementException();
                        }
                        this.addHandler(new CredentialProvider(null, (X509TrustManager)trustManagers[j], secureRandom));
                    }
                }
                else {
                    if (!(trustManagers[j] instanceof X509TrustManager)) {
                        throw new KeyManagementException();
                    }
                    this.addHandler(new CredentialProvider(null, (X509TrustManager)trustManagers[j], secureRandom));
                }
            }
        }
    }
    
    /**
     * Stores the auth type derived from the negotiated cipher suite on the socket, and the trust
     * callbacks pass that value to checkServerTrusted or checkClientTrusted. The return value is
     * the socket's enableSessionCreation flag. The object passed in must be a JSSESocket.
     */
    protected boolean checkSession(final Object o, final SslSession sslSession) {
        if (this.traceEnabled) {
            System.out.println(new StringBuffer().append(str("")).append(o).append("").toString());
        }
        ((JSSESocket)o).authType = this.mapCipherSuite(sslSession.getCipherSuiteName());
        return ((JSSESocket)o).enableSessionCreation;
    }
    
    protected boolean checkSessionId(final Object o, final SslSession sslSession, final byte[] array) {
        if (this.traceEnabled) {
            System.out.println(new StringBuffer().append(str("")).append(o).append("").toString());
        }
        // The decision is handed to the socket, which finishes its handshake with the given
        // session.
        return ((JSSESocket)o).finishHandshake(sslSession);
    }
    
    /**
     * Returns true only for a server-side socket in wanted mode (1). A client-mode socket, or a
     * server in mode 0 or 2, gets false.
     */
    protected boolean canRetry(final Object o) {
        if (this.traceEnabled) {
            System.out.println(new StringBuffer().append(str("")).append(o).append("").toString());
        }
        if (((JSSESocket)o).useClientMode) {
            if (this.traceEnabled) {
                System.out.println(str(""));
            }
        }
        else if (this.clientAuthMode == 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Tries each trust manager in order and accepts the chain as soon as one check completes
     * without a CertificateException. Client-mode sockets check the peer as a server, and
     * server-mode sockets check it as a client. If neither key nor trust managers were ever set,
     * the platform's default trust managers are used instead. If none accept the chain, or none
     * exist, the result is false.
     */
    protected boolean acceptCertificate(final Object o, final Certificate2 certificate2) {
        if (this.traceEnabled) {
            System.out.println(new StringBuffer().append(str("")).append(o).append("").toString());
        }
        TrustManager[] managers = this.trustManagers;
        if (this.keyManagers == null && this.trustManagers == null) {
            // The fallback applies only when both arrays are null; an empty trust array set
            // alongside key managers gives no managers to try, so every chain is refused.
            managers = defaultTrustManagers();
        }
        final java.security.cert.X509Certificate[] convertCertificates = this.convertCertificates(certificate2);
        if (((JSSESocket)o).useClientMode) {
            for (int i = 0; managers != null && i < managers.length; ++i) {
                // Key-store-backed managers are tested before the general X509TrustManager case,
                // so they take the first branch even if they also implement that interface.
                if (managers[i] instanceof KeyStoreTrustManager) {
                    try {
                        ((KeyStoreTrustManager)managers[i]).checkServerTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex) {}
                }
                else if (managers[i] instanceof X509TrustManager) {
                    try {
                        ((X509TrustManager)managers[i]).checkServerTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex2) {}
                }
            }
        }
        else {
            for (int j = 0; managers != null && j < managers.length; ++j) {
                if (managers[j] instanceof KeyStoreTrustManager) {
                    try {
                        ((KeyStoreTrustManager)managers[j]).checkClientTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex3) {}
                }
                else if (managers[j] instanceof X509TrustManager) {
                    try {
                        ((X509TrustManager)managers[j]).checkClientTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex4) {}
                }
            }
        }
        return false;
    }
    
    /**
     * Builds trust managers from the default factory with the default source. Any failure is
     * traced when debug is on and turns into null, which makes acceptCertificate refuse the chain.
     */
    private static TrustManager[] defaultTrustManagers() {
        try {
            final TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init((KeyStore)null);
            return trustFactory.getTrustManagers();
        }
        catch (Exception ex) {
            if (JsseSslContext.debug) {
                ex.printStackTrace();
            }
            return null;
        }
    }
    
    /**
     * Re-checks the chain against the configured trust managers only, with no default fallback; a
     * null trustManagers array gives false.
     */
    protected boolean onCertificateAccepted(final Object o, final Certificate2 certificate2) {
        if (this.traceEnabled) {
            System.out.println(new StringBuffer().append(str("")).append(o).append("").toString());
        }
        final java.security.cert.X509Certificate[] convertCertificates = this.convertCertificates(certificate2);
        if (((JSSESocket)o).useClientMode) {
            for (int i = 0; this.trustManagers != null && i < this.trustManagers.length; ++i) {
                if (this.trustManagers[i] instanceof KeyStoreTrustManager) {
                    try {
                        ((KeyStoreTrustManager)this.trustManagers[i]).checkServerTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex) {}
                }
                else if (this.trustManagers[i] instanceof X509TrustManager) {
                    try {
                        ((X509TrustManager)this.trustManagers[i]).checkServerTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex2) {}
                }
            }
        }
        else {
            // A server in wanted mode (1) lets a peer that sent no certificate through. In needed
            // mode (2) the null chain still goes to the trust managers.
            if (this.clientAuthMode == 1 && certificate2 == null) {
                return true;
            }
            for (int j = 0; this.trustManagers != null && j < this.trustManagers.length; ++j) {
                if (this.trustManagers[j] instanceof KeyStoreTrustManager) {
                    try {
                        ((KeyStoreTrustManager)this.trustManagers[j]).checkClientTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex3) {}
                }
                else if (this.trustManagers[j] instanceof X509TrustManager) {
                    try {
                        ((X509TrustManager)this.trustManagers[j]).checkClientTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex4) {}
                }
            }
        }
        return false;
    }
    
    /**
     * Lets the trust managers override a failure reported by the engine. The same chain check as
     * onCertificateAccepted runs, and certificate3 and ex are ignored. The result is true as soon
     * as any manager accepts the chain.
     */
    protected boolean onCertificateError(final Object o, final Certificate2 certificate2, final Certificate2 certificate3, final StoreException ex) {
        if (this.traceEnabled) {
            System.out.println(new StringBuffer().append(str("")).append(o).append("").toString());
        }
        final java.security.cert.X509Certificate[] convertCertificates = this.convertCertificates(certificate2);
        if (((JSSESocket)o).useClientMode) {
            for (int i = 0; this.trustManagers != null && i < this.trustManagers.length; ++i) {
                if (this.trustManagers[i] instanceof KeyStoreTrustManager) {
                    try {
                        ((KeyStoreTrustManager)this.trustManagers[i]).checkServerTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex2) {}
                }
                else if (this.trustManagers[i] instanceof X509TrustManager) {
                    try {
                        ((X509TrustManager)this.trustManagers[i]).checkServerTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex3) {}
                }
            }
        }
        else {
            for (int j = 0; this.trustManagers != null && j < this.trustManagers.length; ++j) {
                if (this.trustManagers[j] instanceof KeyStoreTrustManager) {
                    try {
                        ((KeyStoreTrustManager)this.trustManagers[j]).checkClientTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex4) {}
                }
                else if (this.trustManagers[j] instanceof X509TrustManager) {
                    try {
                        ((X509TrustManager)this.trustManagers[j]).checkClientTrusted(convertCertificates, ((JSSESocket)o).authType);
                        return true;
                    }
                    catch (java.security.cert.CertificateException ex5) {}
                }
            }
        }
        return false;
    }
    
    /**
     * Chain walk shared by the trust callbacks. The factory is fetched once before the loop.
     * Unlike the static helpers, a failure does not null the result: the array is returned with
     * entries from the failing position onward still null, and a null certificate gives null.
     */
    private java.security.cert.X509Certificate[] convertCertificates(Certificate2 certificate2) {
        java.security.cert.X509Certificate[] array = null;
        if (certificate2 != null) {
            int length = 1;
            Certificate2 certificate3;
            Certificate2 issuer;
            for (certificate3 = certificate2; (issuer = certificate3.getIssuer()) != null && certificate3 != issuer; certificate3 = issuer) {
                ++length;
            }
            array = new java.security.cert.X509Certificate[length];
            try {
                final CertificateFactory instance = CertificateFactory.getInstance(str(""));
                for (int i = 0; i < length; ++i) {
                    array[i] = (java.security.cert.X509Certificate)instance.generateCertificate(new ByteArrayInputStream(certificate2.getEncoded()));
                    certificate2 = certificate2.getIssuer();
                }
            }
            catch (Exception ex) {
                if (this.traceEnabled) {
                    ex.printStackTrace();
                }
            }
        }
        return array;
    }
    
    /**
     * Checks for four substrings in a fixed order, and the first match picks the auth type. If
     * none match, the name is traced and a default value is returned. The order matters when a
     * suite name contains more than one of the tested substrings. The argument must not be null.
     */
    private String mapCipherSuite(final String s) {
        String s2;
        if (s.indexOf(str("")) != -1) {
            s2 = str("");
        }
        else if (s.indexOf(str("")) != -1) {
            s2 = str("");
        }
        else if (s.indexOf(str("")) != -1) {
            s2 = str("");
        }
        else if (s.indexOf(str("")) != -1) {
            s2 = str("");
        }
        else {
            if (this.traceEnabled) {
                System.out.println(new StringBuffer().append(str("")).append(s).toString());
            }
            s2 = str("");
        }
        return s2;
    }
    
    /**
     * Each case sets all three protocol flags, so a call fully replaces the previous level. A
     * value with no matching case leaves all three flags unchanged.
     */
    private void setLevel(final int n) {
        switch (n) {
            case 0: {
                this.ssl2Enabled = true;
                this.ssl3Enabled = true;
                this.tls1Enabled = false;
                break;
            }
            case 10: {
                this.ssl2Enabled = true;
                this.ssl3Enabled = true;
                this.tls1Enabled = true;
                break;
            }
            case 20: {
                this.ssl2Enabled = true;
                this.ssl3Enabled = false;
                this.tls1Enabled = false;
                break;
            }
            case 30: {
                this.ssl2Enabled = false;
                this.ssl3Enabled = true;
                this.tls1Enabled = false;
                break;
            }
            case 31: {
                this.ssl2Enabled = false;
                this.ssl3Enabled = false;
                this.tls1Enabled = true;
                break;
            }
        }
    }
    
    // Decodes an obfuscated string literal by XOR-ing each char with a five-value cycling mask
    private static String str(final String value) {
        // The mask cycles with the position modulo 5; for example, index 7 gives 7 % 5 = 2 and
        // uses the third mask. XOR with the same mask restores a char, so applying the routine
        // twice returns the input.
        final char[] chars = value.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0: {
                    mask = 107;
                    break;
                }
                case 1: {
                    mask = 23;
                    break;
                }
                case 2: {
                    mask = 42;
                    break;
                }
                case 3: {
                    mask = 58;
                    break;
                }
                default: {
                    mask = 2;
                    break;
                }
            }
            chars[index] = (char)(chars[index] ^ mask);
            ++index;
        } while (index < chars.length);
        return new String(chars);
    }
    
    static {
        // The property is read inside a privileged action so the read can succeed under a security
        // manager. If it is absent, debug stays false.
        final String s = (String)AccessController.doPrivileged(new PrivilegedPropertyReader());
        if (s != null) {
            // The comparison ignores case, and any other value leaves debug false.
            JsseSslContext.debug = s.equalsIgnoreCase(str(""));
        }
    }
}
