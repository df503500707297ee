package com.ibm.jsse;

/**
 * The type that javax.net.ssl.SSLContext tests a context engine for before
 * it builds the context through its constructor lookup.  The name stays as
 * found; no class of this package implements it.
 */
public interface v {
}
