/*
 * Trust manager factory that wraps a KeyStore in a KeyStoreTrustManager. When engineInit gets no
 * store, it finds a trust file from a system property or from two fallback paths, each built from
 * a system property and three fixed segments. It loads that file with a store type and password
 * also read from properties, and prints its steps when debug output was enabled at class load.
 * Parameter-based initialization is refused, and engineGetTrustManagers returns whatever manager
 * the last completed init stored.
 */
package com.ibm.jsse;

import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

public final class KeyStoreTrustManagerFactory extends TrustManagerFactorySpi {
    private X509TrustManager trustManager;
    /**
     * Set once by the static initializer: true when the property read through a privileged action
     * matches a fixed text, ignoring case; stays false when the property is absent.
     */
    private static boolean debugEnabled;

    static {
        String debugSetting = (String)AccessController.doPrivileged(new PrivilegedPropertyReaderFour());
        if(debugSetting != null) {
            KeyStoreTrustManagerFactory.debugEnabled = debugSetting.equalsIgnoreCase(decodeString(""));
        }

    }

    /**
     * A non-null store skips the whole lookup and is wrapped directly.
     */
    protected void engineInit(KeyStore keyStore) throws KeyStoreException {
        if(keyStore == null) {
            String separator = File.separator;
            try {
                String trustFileName = System.getProperty(decodeString(""), "");
                // The explicit property wins; the fallbacks are tried only when it is unset or
                // empty, and the first candidate file that exists is used.
                if(trustFileName.length() == 0) {
                    trustFileName = "";
                    File javaKeyStore = new File((new StringBuffer()).append(System.getProperty(decodeString(""))).append(separator).append(decodeString("")).append(separator).append(decodeString("")).append(separator).append(decodeString("")).toString());
                    if(javaKeyStore.exists()) {
                        trustFileName = javaKeyStore.getPath();
                    } else {
                        javaKeyStore = new File((new StringBuffer()).append(System.getProperty(decodeString(""))).append(separator).append(decodeString("")).append(separator).append(decodeString("")).append(separator).append(decodeString("")).toString());
                        if(javaKeyStore.exists()) {
                            trustFileName = javaKeyStore.getPath();
                        }
                    }
                }

                String storeType = System.getProperty(decodeString(""), KeyStore.getDefaultType());
                String password = System.getProperty(decodeString(""), "");
                if(KeyStoreTrustManagerFactory.debugEnabled) {
                    System.out.println((new StringBuffer()).append(decodeString("")).append(trustFileName).toString());
                    System.out.println((new StringBuffer()).append(decodeString("")).append(storeType).toString());
                }

                // With no file found the method returns before assigning trustManager, so
                // engineGetTrustManagers then yields an array holding null, or the manager from an
                // earlier init.
                if(trustFileName.length() == 0) {
                    return;
                }

                FileInputStream stream = new FileInputStream(trustFileName);
                // The type is empty only when the property is set to an empty value, since it
                // otherwise defaults to KeyStore.getDefaultType(); that case switches to a fixed
                // type loaded without a password.
                if(storeType.length() != 0) {
                    if(KeyStoreTrustManagerFactory.debugEnabled) {
                        System.out.println(decodeString(""));
                    }

                    keyStore = KeyStore.getInstance(storeType);
                    char[] charMaybe = null;
                    // An empty password is passed to load as null rather than as an empty array.
                    if(password.length() != 0) {
                        charMaybe = password.toCharArray();
                    }

                    keyStore.load(stream, charMaybe);
                } else {
                    keyStore = KeyStore.getInstance(decodeString(""));
                    keyStore.load(stream, null);
                }

                if(stream != null) {
                    stream.close();
                }
            } catch(Exception caught) {
                if(KeyStoreTrustManagerFactory.debugEnabled) {
                    System.out.println((new StringBuffer()).append(decodeString("")).append(caught.getMessage()).toString());
                }

                throw new RuntimeException(caught.getMessage());
            }
        }

        this.trustManager = new KeyStoreTrustManager(keyStore);
    }

    protected void engineInit(ManagerFactoryParameters managerFactoryParameters) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException(decodeString(""));
    }

    protected TrustManager[] engineGetTrustManagers() {
        // Always a one-element array.
        return new TrustManager[]{this.trustManager};
    }

    /**
     * XORs each char with the key for its index mod 5 and returns the result as a new String;
     * index 4 uses 67, and index 5 starts the cycle again with 127.
     */
    private static String decodeString(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkEnd = 1;
        if(length <= 1) {
            checkEnd = 0;
        }

        while(true) {
            if (checkEnd != 0) {
                if (index < length) {
                    checkEnd = 0;
                    continue;
                }

                return new String(chars);
            }

            char[] target = chars;
            int position = index;
            char current;
            int key;
            while(true) {
                current = target[position];
                switch (index % 5) {
                    case 0: {
                        key = 127;
                        break;
                    }
                    case 1: {
                        key = 6;
                        break;
                    }
                    case 2: {
                        key = 44;
                        break;
                    }
                    case 3: {
                        key = 60;
                        break;
                    }
                    default: {
                        key = 67;
                        break;
                    }
                }

                target[position] = ((char)(current ^ key));
                ++index;
                if (length != 0) {
                    break;
                }

                target = chars;
                position = length;
            }

            checkEnd = 1;
        }
    }
}
