package com.ibm.net.ssl.www.protocol.http;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the authentications that succeeded, by cache key.  Under a key the
 * newest authentication whose path is a prefix of the requested path is found.
 */
class AuthenticationCache
{
    private final Hashtable entries = new Hashtable();

    /**
     * Returns the authentication for the key and path; a null path matches any.
     */
    synchronized AuthenticationInfo get(String key, String path) {
        Vector list = (Vector) entries.get(key);
        for (int i = 0; list != null && i < list.size(); i++) {
            AuthenticationInfo info = (AuthenticationInfo) list.elementAt(i);
            // The list is newest first, so the newest match wins. An entry with a null path
            // matches every path.
            if (path == null || info.path == null || path.startsWith(info.path)) {
                return info;
            }
        }
        return null;
    }

    synchronized void put(String key, AuthenticationInfo info) {
        Vector list = (Vector) entries.get(key);
        if (list == null) {
            entries.put(key, list = new Vector());
        }
        // Drops an equal entry first, so an authentication appears once under a key.
        list.removeElement(info);
        // Newest first, which get relies on to prefer the latest.
        list.insertElementAt(info, 0);
    }

    /**
     * Removes the authentication under the key, or all of them if info is null.
     */
    synchronized void remove(String key, AuthenticationInfo info) {
        Vector list = (Vector) entries.get(key);
        if (list != null && info != null) {
            list.removeElement(info);
        }
        // A key whose list becomes empty is removed, so no empty lists are kept.
        if (list != null && (info == null || list.isEmpty())) {
            entries.remove(key);
        }
    }
}
