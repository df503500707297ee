/*
 * SSLContext engine that keeps all key and trust material in one JsseSslContext. engineInit
 * installs JSSE managers and builds default trust managers when none are given. loadKeyMaterial
 * adds handler stores of several kinds, chosen by type name. Each socket factory gets a clone of
 * the context as it stands when the factory is requested. Session contexts are returned directly:
 * the primary one for clients and the secondary one for servers. A static initializer reads a
 * debug flag once.
 */
package com.ibm.jsse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;

import com.ibm.sslite.PackedKey;
import com.ibm.sslite.EncryptedKeyStore;
import com.ibm.sslite.KeyConstants;
import com.ibm.sslite.SerialStore;
import com.ibm.sslite.StoreException;
import com.ibm.sslite.WindowsKeyStore;

/**

   This class implements the SSLContext engine that holds the key and trust material.
 */
public class SSLContextImpl extends SSLContextBase {

  protected static final int TYPE_NONE    =  0;
  protected static final int TYPE_SERVER  = 20;
  protected static final int TYPE_CLIENT  = 30;
  protected static final int TYPE_BOTH    = 31;
  protected static final int TYPE_DEFAULT = 10;

  JsseSslContext context;
  private static boolean debug = false;
  
  static {

 	//setup debug option
   	String dStr = (String)AccessController.doPrivileged(new PrivilegedPropertyReaderThree());
  	// If the property is absent, debugging stays off.
  	if (dStr != null) {
  		debug = dStr.equalsIgnoreCase(decode(""));
  	}
  }  
  

  public SSLContextImpl() {
    this.context = new JsseSslContext();
  }

  /**
   * The type code is passed unchanged to JsseSslContext.
   */
  public SSLContextImpl(int type) {
    this.context = new JsseSslContext(type);
  }

  // unpacks 7-bit characters into a byte array
  private static byte[] loadKeyBytes(Class kclass)
    throws IOException, InstantiationException,IllegalAccessException
  {
    // The class must have a no-argument constructor and implement PackedKey; its text carries 7
    // bits per character.
    String cbuf = ((PackedKey)(kclass.newInstance())).getText();
    // Each character yields 7/8 of a byte, so 16 characters give 112 bits, which is 14 bytes.
    byte buf[] = new byte[cbuf.length() * 7/8];
    int pos = 0, bits = 0, next = 0, val = 0;
    do {
      // Bits build up in val. After two characters bits is 14, so one byte takes bits 13 to 6 and
      // 6 bits remain. The byte cast drops the older high bits.
      val = (val << 7) + cbuf.charAt(pos++);
      bits += 7;
      if (bits >= 8) {
        bits -= 8;
        buf[next++] = (byte)(val >>> bits);
      }
    } while (next < buf.length);
    return buf;
  }

  /**
   * A null tm is replaced by trust managers from the default TrustManagerFactory initialised with
   * a null KeyStore. If that fails, tm stays null. km and random pass through unchanged.
   */
  protected void engineInit(
		javax.net.ssl.KeyManager[] km, javax.net.ssl.TrustManager[] tm, SecureRandom random)
		throws KeyManagementException
  {
    if (tm == null) {
    	try {
    		javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory
    			.getInstance(decode(""));
    		factory.init((KeyStore)null);
    		tm = factory.getTrustManagers();
    	}
    	catch (Exception ex) {

    	}
    }
    context.initManagers(km, tm, random);
  }

  /**
   * Each recognised type adds one handler to the context: a SerialStore read from a file, an
   * EncryptedKeyStore file unlocked with secret, a KeyConstants opened by name and logged into
   * with secret, a WindowsKeyStore loaded by name, or an EncryptedKeyStore whose bytes may come
   * from a class. An empty type and an unknown type throw different messages, and errors are
   * rethrown with prefixed messages.
   */
  protected void loadKeyMaterial(String type, String name, String secret)
    throws KeyManagementException
  {
    FileInputStream input = null;
    EncryptedKeyStore key;
    SerialStore serial;
    KeyConstants card;
    WindowsKeyStore win;

    try {
      if (type.equals(decode(""))) {
        byte buf[];
        File file = new File(name);

        // The whole file is read into a buffer sized from its length.
        buf = new byte[(int)file.length()];
        input = new FileInputStream(file);
        input.read(buf);
        serial = new SerialStore();
        serial.load(buf);
        context.addHandler(serial);
      } else if (type.equals(decode(""))) {
        byte buf[];
        File file = new File(name);

        buf = new byte[(int)file.length()];
        input = new FileInputStream(file);
        input.read(buf);
        key = new EncryptedKeyStore();
        key.loadKey(buf,secret);
        context.addHandler(key);
      } else if (type.equals(decode(""))) {
      	card = new KeyConstants(name);
      	card.login(secret);
      	context.addHandler(card);
      } else if (type.equals(decode(""))) {
        win = new WindowsKeyStore(name);
        win.loadEntries();
        context.addHandler(win);
      } else if (type.equals(decode(""))) {

        // A null buf shows that the class route did not produce key bytes.
        byte buf[] = null;

        // first try to load the key as a class
        try {
          // name is first tried as a class name on the bootstrap loader. Any Throwable, including
          // a missing class, falls back to reading name as a file.
          Class kclass = SslBootstrap.getInstance()
            .getClassLoader().loadClass(name);

          buf = loadKeyBytes(kclass);
        } catch (Throwable th) { }

        if (buf == null) {
          File file = new File(name);

          buf = new byte[(int)file.length()];
          input = new FileInputStream(file);
          input.read(buf);
          // Files longer than 4 bytes are checked for the class-file magic number. If defining or
          // unpacking the class fails, the raw file bytes go to loadKey.
          if (buf.length > 4) {
            int ibuf = 0;
            for (int cx = 0; cx < 4; cx++) {
              // Packs the first four bytes big-endian, so CA FE BA BE becomes 0xcafebabe.
              ibuf = (ibuf << 8)|((buf[cx]) & 0xff);
            }
            // class file magic number
            if (ibuf == 0xcafebabe) {
              try {
                Class kclass = (new ByteArrayClassLoader()).define(buf);

                buf = loadKeyBytes(kclass);
              } catch (Throwable th) { }
            }
          }
        }
        key = new EncryptedKeyStore();
        key.loadKey(buf,secret);
        context.addHandler(key);
      }
      else if (type.equals(""))
        throw new KeyManagementException(decode(""));
      else
        throw new KeyManagementException(decode("") + type);
      // Closes the stream that a file branch opened and ignores errors from the close.
      if (input != null)
        try { input.close(); } catch (Throwable th) { }
    } catch (NullPointerException ex) {
      // A null type or name reaches this point as a NullPointerException, from equals or from the
      // File constructor.
      if (ex.getMessage() != null)
        throw new KeyManagementException(decode("") + ex.getMessage() + decode(""));
      else throw new KeyManagementException(decode(""));
    } catch (FileNotFoundException ex) {
      if (ex.getMessage() != null)
        throw new KeyManagementException(decode("") + ex);
      else throw new KeyManagementException(decode("") + name + decode(""));
    } catch (IOException ex) {
      if (ex.getMessage() != null)
        throw new KeyManagementException(decode("") + ex + decode("") + name);
      else throw new KeyManagementException(decode("") + name);
    } catch (StoreException ex) {
      throw new KeyManagementException(decode("") + ex);
    } catch (KeyManagementException ex) {
      // This also catches the type errors thrown above and adds a further prefix to their
      // messages.
      if (ex.getMessage() != null)
        throw new KeyManagementException(decode("") + ex.getMessage());
      else throw new KeyManagementException(decode(""));
    }
  }

  protected SSLSocketFactory engineGetSocketFactory()
  {
    // Each factory receives its own clone of the context as it is now.
    return new JSSESocketFactory((JsseSslContext)context.clone());
  }

  protected SSLServerSocketFactory engineGetServerSocketFactory()
  {
    return new JSSEServerSocketFactory((JsseSslContext)context.clone());
  }

  protected SSLSessionContext engineGetClientSessionContext()
  {
    // The session context is returned itself, not a clone.
    return context.primaryContext;
  }

  protected SSLSessionContext engineGetServerSessionContext()
  {
    return context.secondaryContext;
  }

  // XOR each char with a five-value repeating key
  private static String decode(String argo) {
  	char ac[] = argo.toCharArray();
  	int i = ac.length;
  	int j = 0;
  	do {
  		ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 == 1 ? 26 : j % 5 == 2 ? 82 : j % 5 == 3 ? 65 : 47 : 21));
  		j++;
  	} while (j < i);

  	return new String(ac);
  }
}
