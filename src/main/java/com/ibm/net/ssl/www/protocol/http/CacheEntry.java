package com.ibm.net.ssl.www.protocol.http;

/**
 * Identifies a request while it is in progress: the file of its URL and an
 * optional value.
 */
public class CacheEntry
{
    /**
     * Both fields are final, so an entry always names the same request.
     */
    final String file;
    final Object value;

    public CacheEntry(String file, Object value) {
        this.file = file;
        this.value = value;
    }
}
