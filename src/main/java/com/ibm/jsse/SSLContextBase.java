package com.ibm.jsse;

import java.security.KeyManagementException;

import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;

/**
 * Base of the SSLContext engines of this package: besides key and trust
 * managers, key material can be loaded from a store of a given type.
 */
public abstract class SSLContextBase extends SSLContextSpi {

  /**
   * Loads the key material of a store.
   *
   * @param type   the type of the store
   * @param name   the name of the store, such as a file name
   * @param secret the password of the store
   */
  protected abstract void loadKeyMaterial(String type, String name, String secret)
    throws KeyManagementException;

  /**
   * This engine has no SSLEngine.
   */
  protected SSLEngine engineCreateSSLEngine()
  {
    // Only the socket factories work with this engine; both createSSLEngine overloads throw.
    throw new UnsupportedOperationException();
  }

  /**
   * This engine has no SSLEngine.
   */
  protected SSLEngine engineCreateSSLEngine(String host, int port)
  {
    throw new UnsupportedOperationException();
  }
}
