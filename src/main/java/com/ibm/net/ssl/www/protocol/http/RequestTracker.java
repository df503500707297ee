package com.ibm.net.ssl.www.protocol.http;

import java.util.Vector;

/**
 * Keeps the requests that are in progress.
 */
final class RequestTracker
{
    static final RequestTracker instance = new RequestTracker();

    /**
     * Vector methods are synchronized, so threads may track requests concurrently.
     */
    private final Vector requests = new Vector();

    private RequestTracker() {
    }

    /**
     * Records that the request is in progress.
     */
    void track(CacheEntry request) {
        requests.addElement(request);
    }

    /**
     * Records that the request is done.
     */
    void untrack(CacheEntry request) {
        // Removes the first equal entry. CacheEntry compares by identity.
        requests.removeElement(request);
    }
}
