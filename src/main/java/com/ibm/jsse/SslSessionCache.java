/*
 * Keeps SslSessionImpl wrappers in a singly linked list threaded through their nextSession fields,
 * headed by firstSession, and implements SSLSessionContext over it. getOrCreateSession returns the
 * wrapper already made for a lower-level session or pushes a new one at the head, so the list runs
 * newest first. findSession matches by id bytes. getOrCreateSession and getIds unlink entries
 * whose session is no longer valid, and removeSession invalidates one and unlinks it. Timeout and
 * cache-limit calls go to each session's connection state or to static SslSession methods.
 */
package com.ibm.jsse;

import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

final class SslSessionCache implements SSLSessionContext {
    SslSessionImpl firstSession;
    /**
     * Not a count of list entries; it is only passed as the first argument to the static
     * cache-limit calls.
     */
    private int cacheSize;

    synchronized SslSessionImpl findSession(byte[] id) {
        for(SslSessionImpl session = firstSession; session != null; session = session.nextSession) {
            // The id is fetched on first comparison and cached in the wrapper.
            if(session.sessionId == null) {
                session.sessionId = session.sslSession.getId();
            }
            int length;
            // A null id throws NullPointerException here; ids of different length never match.
            if((length = id.length) == session.sessionId.length) {
                // Compares from the last byte down; length reaches -1 only when every byte
                // matched, e.g. two equal 2-byte ids step 1, 0, -1.
                while(--length >= 0 && id[length] == session.sessionId[length])
                    ;
                if(length < 0) {
                    return session;
                }
            }
        }
        return null;
    }

    synchronized SslSessionImpl getOrCreateSession(com.ibm.sslite.SslSession session, JsseSslContext state) {
        SslSessionImpl lastSession;
        SslSessionImpl currentSession;
        for(lastSession = null, currentSession = firstSession; currentSession != null;) {
            if(!currentSession.sslSession.isValid()) { 
                if(lastSession == null) firstSession = currentSession.nextSession;
                else lastSession.nextSession = currentSession.nextSession;
            } else if(currentSession.sslSession == session) {
                currentSession.lastAccessedTime = System.currentTimeMillis();
                return currentSession;
            }
            lastSession = currentSession;
            currentSession = currentSession.nextSession;
        }
        // No size limit is applied here; the new wrapper simply becomes the head.
        currentSession = new SslSessionImpl(session, this, state);
        currentSession.nextSession = firstSession;
        firstSession = currentSession;
        return currentSession;
    }

    synchronized void removeSession(SslSessionImpl session) {
        // Invalidated before unlinking; a wrapper not in the list is still invalidated.
        session.sslSession.invalidate();
        SslSessionImpl lastSession = null;
        for(SslSessionImpl currentSession = firstSession; currentSession != null; lastSession = currentSession, currentSession = currentSession.nextSession) {
            if(currentSession == session) {
                if(lastSession == null)
                    firstSession = currentSession.nextSession;
                else
                    lastSession.nextSession = currentSession.nextSession;
                return;
            }
        }
    }

    void setCacheSize(int size) { cacheSize = size; }
    int getCacheSize() { return cacheSize; }

    public SSLSession getSession(byte[] id) {
        // Null when no id matches.
        return findSession(id);
    }

    /**
     * Returns ids of valid sessions, newest first, unlinking invalid ones on the way; the
     * Enumeration reads a separate Vector, so later list changes don't affect it.
     */
    public Enumeration getIds() {
        Vector list = new Vector();
        SslSessionImpl lastSession;
        SslSessionImpl currentSession;
        for(lastSession = null, currentSession = firstSession; currentSession != null;) {
            if(!currentSession.sslSession.isValid()) { 
                if(lastSession == null) firstSession = currentSession.nextSession;
                else lastSession.nextSession = currentSession.nextSession;
            } else {
                list.addElement(currentSession.getId());
            }
            lastSession = currentSession;
            currentSession = currentSession.nextSession;
        }
        return list.elements();
    }

    public void setSessionTimeout(int seconds) throws IllegalArgumentException {
        // Zero is accepted; only negative values are rejected.
        if(seconds < 0) throw new IllegalArgumentException();
        for(SslSessionImpl currentSession = firstSession; currentSession != null; currentSession = currentSession.nextSession) {
            try {
                // A failure on one session is ignored so the rest still get the new timeout; with
                // an empty list the value is stored nowhere.
                currentSession.connectionState.setTimeout(1, seconds);
            } catch(com.ibm.sslite.StoreException ex) {
                ; // ignore
            }
        }
    }

    public int getSessionTimeout() {
        // The timeout is read from the newest session alone.
        if(firstSession == null) return 0; // no session to read it from
        try {
            return firstSession.connectionState.getTimeout(1);
        } catch(com.ibm.sslite.StoreException ex) {
            return 0; // ignore
        }
    }

    public void setSessionCacheSize(int size) throws IllegalArgumentException {
        // Only negative sizes are rejected; a store failure is silently dropped.
        if(size < 0) throw new IllegalArgumentException();
        try {
            com.ibm.sslite.SslSession.setCacheLimit(getCacheSize(), size);
        } catch(com.ibm.sslite.StoreException ex) {
            ; // ignore
        }
    }

    public int getSessionCacheSize() {
        try {
            // A store failure reads as 0.
            return com.ibm.sslite.SslSession.getCacheLimit(getCacheSize());
        } catch(com.ibm.sslite.StoreException ex) {
            return 0; // ignore
        }
    }
}
