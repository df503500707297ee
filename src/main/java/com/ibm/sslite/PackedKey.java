package com.ibm.sslite;

/**
 * A key store held in a class: the class returns the store's bytes packed
 * seven bits to a character.
 */
public interface PackedKey
{
    /**
     * Returns the packed bytes of the key store.
     */
    String getText();
}
