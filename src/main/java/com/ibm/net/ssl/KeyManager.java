package com.ibm.net.ssl;

/**
 * Base interface of the key managers of this package.
 */
public interface KeyManager {
}
