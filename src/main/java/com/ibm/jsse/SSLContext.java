package com.ibm.jsse;

import java.security.KeyManagementException;
import java.security.Provider;

import javax.net.ssl.SSLContextSpi;

/**
 * An SSLContext that can also load key material from a store of a given type.
 */
public class SSLContext extends javax.net.ssl.SSLContext {

  private final SSLContextSpi spi;

  protected SSLContext(SSLContextSpi spi, Provider provider, String protocol)
  {
    super(spi, provider, protocol);
    // Kept here because javax.net.ssl.SSLContext does not expose its engine to subclasses.
    this.spi = spi;
  }

  /**
   * Initialize this context with the key material of a store.
   *
   * @param type   the type of the store
   * @param name   the name of the store, such as a file name
   * @param secret the password of the store
   * @exception KeyManagementException if the engine cannot load a store or the store fails to load
   */
  public final void init(String type, String name, String secret) throws KeyManagementException
  {
    // Only engines derived from SSLContextBase can load a store; any other engine gets a
    // KeyManagementException with no message.
    if (!(spi instanceof SSLContextBase)) {
      throw new KeyManagementException();
    }
    ((SSLContextBase)spi).loadKeyMaterial(type, name, secret);
  }
}
