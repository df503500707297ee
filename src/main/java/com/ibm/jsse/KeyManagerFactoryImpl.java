/*
 * Key-manager factory engine in which both init paths reach initKeyManager, which stores one
 * KeyStoreKeyManager. engineGetKeyManagers returns that manager in a one-element array, so it must
 * follow a successful init. A caller-supplied KeyStore is wrapped directly with the caller's
 * password and optional provider name. A null store makes the method take the file, type and
 * password from system properties, with fallback paths and a default type. A static initializer
 * reads a property once to enable debug printing.
 */
package com.ibm.jsse;

import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509KeyManager;

/**

   This class implements a key manager factory that builds its key manager from a key store.
 */
public final class KeyManagerFactoryImpl extends KeyManagerFactorySpi {

  /**
   * Replaced by every successful init; the last one wins.
   */
  private X509KeyManager keyManager;

  /**
   * Shared by all instances and set once while the class loads.
   */
  private static boolean debug = false;

  static {

  	//setup debug option
   	String dStr = (String)AccessController.doPrivileged(new PrivilegedPropertyReaderTwo());
  	// If the property is absent, debugging stays off.
  	if (dStr != null) {
  		debug = dStr.equalsIgnoreCase(decode(""));
  	}
  }

  /**
   * No provider name is given, so the two-argument KeyStoreKeyManager constructor is used.
   */
  protected void engineInit(
		KeyStore ks, char[] password)
		throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
  {
    initKeyManager(ks, password, null);
  }

  /**
   * Only KeyManagerFactoryParametersSpec is accepted; a null spec or any other type is rejected.
   * Any failure in initKeyManager is rethrown with only its message kept.
   */
  protected void engineInit(
		ManagerFactoryParameters spec)
		throws InvalidAlgorithmParameterException
  {
    String providerString = null;
    KeyStore ks           = null;
    char[]   password             = null;

    if (spec == null) {
       throw new InvalidAlgorithmParameterException(decode(""));
    }
    if (spec instanceof KeyManagerFactoryParametersSpec) {
       providerString =
	      ((KeyManagerFactoryParametersSpec)spec).getKeyManagerJCEProvider();
       ks             =
	      ((KeyManagerFactoryParametersSpec)spec).getKeyManagerKS();
       password              =
	      ((KeyManagerFactoryParametersSpec)spec).getKeyManagerPWD();

      try {
          initKeyManager(ks, password, providerString);
      } catch (Exception ex) {
    	throw new InvalidAlgorithmParameterException(ex.getMessage());
      }

       // This prints only after the init has succeeded.
       if (debug) {
       	System.out.println(decode("") + providerString);
       }
    } else {
   	throw new InvalidAlgorithmParameterException();
    }
 }

  /**
   * Each call makes a new array, but every array holds the same stored manager.
   */
  protected KeyManager[] engineGetKeyManagers()
  {
    KeyManager[] keyManagers = new KeyManager[1];
    keyManagers[0]           = (KeyManager)keyManager;

    return keyManagers;
  }

  /**
   * With a null store, the file name comes from a property, then from the first of two
   * property-built paths that exists, and otherwise stays empty. The type defaults to
   * KeyStore.getDefaultType() and the password to an internal value. Every failure is rethrown as
   * a RuntimeException with a prefixed message.
   */
  private void initKeyManager(KeyStore ks, char[] password, String providerString)
	throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
  {
    String fileSep    = File.separator;
    String KSFileName = "";
    String KSType     = "";
    String KSPassword = decode("");
    FileInputStream kstream = null;
    KeyStore KS       = null;
    char passphrase[] = null;

    if (ks == null) {
    	try {
    		KSFileName = System.getProperty(decode(""), "");

    		if (KSFileName.length() == 0) {
				KSFileName = "";
				File file = new File(System.getProperty(decode("")) + fileSep + decode("") + fileSep + decode("")
					+ fileSep + decode(""));
				if (file.exists()) {
						KSFileName = file.getPath();
					}
					else {
						File file1 = new File(System.getProperty(decode("")) + fileSep + decode("") + fileSep + decode("") + fileSep + decode(""));
						if (file1.exists()) {
							KSFileName = file1.getPath();
						}
					}
    		}

    		KSType     = System.getProperty(decode(""), KeyStore.getDefaultType());

    		KSPassword = System.getProperty(decode(""), KSPassword);

    		if (debug) {
    			System.out.println(decode("") + KSFileName);
    			System.out.println(decode("") + KSType);
    		}

    		// An empty file name leaves kstream null, so KeyStore.load gets a null stream.
    		if (KSFileName.length() != 0) {
    			kstream = new FileInputStream(KSFileName);
    		}
    		// KSType can be empty only when the property is set to an empty value; a fixed type is
    		// then used.
    		if (KSType.length() != 0) {
    			if (debug) {
    				System.out.println(decode(""));
    			}
    			KS = KeyStore.getInstance(KSType);
    		}
    		else {
    			if (debug) {
    				System.out.println(decode(""));
    			}
    			KS = KeyStore.getInstance(decode(""));
    		}
    		// An empty password leaves passphrase null for both load and KeyStoreKeyManager.
    		if (KSPassword.length() != 0) {
    			passphrase = KSPassword.toCharArray();
    		}
    		KS.load(kstream, passphrase);
    		if (debug) {
    			System.out.println(decode(""));
    		}
    		if (providerString == null) {
    			keyManager = new KeyStoreKeyManager(KS, passphrase);
    		}
    		else {
    			keyManager = new KeyStoreKeyManager(KS, passphrase, providerString);
    		}
    		if (kstream != null) {
    			kstream.close();
    		}
    	} catch (Exception ex) {
    		if (debug) {
    			System.out.println(ex.getMessage());
    		}
    		// Checked exceptions from this branch surface as unchecked, so engineInit's declared
    		// exceptions never come from here.
    		throw new RuntimeException(decode("") + ex.getMessage());
    	}
    }
    else {
    	// A caller-supplied store skips all property lookups.
    	if (providerString == null) {
    		keyManager = new KeyStoreKeyManager(ks, password);
    	}
    	else {
    		keyManager = new KeyStoreKeyManager(ks, password, providerString);
    	}
    }
  }

  // XOR each char with a five-value repeating key
  private static String decode(String argo) {
  	char ac[] = argo.toCharArray();
  	int i = ac.length;
  	int j = 0;
  	do {
  		// The key value follows j % 5, so index 4 uses 72 and index 5 uses 70.
  		ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 == 1 ? 123 : j % 5 == 2 ? 122 : j % 5 == 3 ? 100 : 72 : 70));
  		j++;
  	} while (j < i);

  	return new String(ac);
  }
}
