/*
 * Checks, as a PrivilegedAction, whether two host names resolve to at least one common address.
 * The answer goes into the caller's array rather than the return value, since run always returns
 * null.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivilegedAction;

/**
 * Checks whether two host names have an address in common.
 */
class SameHostAction implements PrivilegedAction
{
    private final String hostA;
    private final String hostB;
    /**
     * This is a one-element array the caller reads after run. It is only ever set to true, so the
     * caller must start it as false.
     */
    private final boolean[] result;

    SameHostAction(String hostA, String hostB, boolean[] result) {
        this.hostA = hostA;
        this.hostB = hostB;
        this.result = result;
    }

    public Object run() {
        // A name that cannot be resolved leaves the result as the caller set it, so unresolvable
        // hosts count as different.
        try {
            InetAddress[] a = InetAddress.getAllByName(hostA);
            InetAddress[] b = InetAddress.getAllByName(hostB);
            for (int i = 0; i < a.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i].equals(b[j])) {
                        result[0] = true;
                        return null;
                    }
                }
            }
        } catch (UnknownHostException e) {
        }
        return null;
    }
}
