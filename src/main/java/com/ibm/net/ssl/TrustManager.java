package com.ibm.net.ssl;

/**
 * Base interface of the trust managers of this package.
 */
public interface TrustManager {
}
