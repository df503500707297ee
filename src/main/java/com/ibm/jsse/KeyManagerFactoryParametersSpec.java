package com.ibm.jsse;

import java.security.KeyStore;

import javax.net.ssl.ManagerFactoryParameters;

/**
 * Parameters for a key manager factory: the key store, its password and the
 * JCE provider that handles its keys.
 */
public final class KeyManagerFactoryParametersSpec implements ManagerFactoryParameters {
    private final KeyStore keyStore;
    private final char[] password;
    private final String provider;

    /**
     * @param keyStore the key store.
     * @param password the password of the keys in the key store.
     * @param provider the name of the JCE provider, or null.
     */
    public KeyManagerFactoryParametersSpec(KeyStore keyStore, char[] password, String provider) {
        this.keyStore = keyStore;
        // The array is kept as given, so clearing it later also clears what getKeyManagerPWD
        // returns.
        this.password = password;
        this.provider = provider;
    }

    /**
     * Null when constructed with null.
     */
    public String getKeyManagerJCEProvider() {
        return provider;
    }

    public KeyStore getKeyManagerKS() {
        return keyStore;
    }

    public char[] getKeyManagerPWD() {
        return password;
    }
}
