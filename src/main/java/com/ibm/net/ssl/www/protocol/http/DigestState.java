/*
 * Holds per-connection state for HTTP digest authentication: the realm, nonce, domain, opaque
 * value, algorithm and session key, plus a random 40-letter session id. That id is reused until a
 * use limit is reached. Callers take ids through nextSessionId, which counts uses and regenerates
 * the id once the count reaches maxUses. Regenerating resets the count and marks the nonce
 * pending, and so does setting a realm, so getNonce returns null until setNonce stores a fresh
 * one. Most accessors are synchronized on the instance, so the shared fields can be read and
 * changed from several threads.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.security.AccessController;
import java.security.SecureRandom;
import java.util.Random;
import java.util.StringTokenizer;

class DigestState
{
    private boolean authenticated = false;
    private String proxyHost = null;
    private String domain = null;
    private String nonce = null;
    private String realm = null;
    private String sessionId;
    private int useCount;
    /**
     * True means the stored nonce is stale or absent; getNonce hides it until setNonce clears the
     * flag.
     */
    private boolean noncePending = true;
    private String opaque = null;
    private String algorithm = null;
    private String sessionKey = null;

    static private int defaultLimit = 5;
    /**
     * Read once at class load through a privileged IntegerPropertyAction, so later property
     * changes do not affect the limit.
     */
    static private int maxUses =
    ((Integer)(AccessController.doPrivileged(
                       new IntegerPropertyAction())))
                       .intValue();

    static private final int ID_LENGTH = 40;
    /**
     * One SecureRandom shared by every instance supplies the session id bytes.
     */
    static private Random random = new SecureRandom();

    DigestState()
    {
        // Every new state starts with a fresh id, zero uses and a pending nonce.
        regenerateSessionId();
    }

    boolean isAuthenticated()
    {
        return authenticated;
    }

    synchronized int getUseCount()
    {
        return useCount;
    }

    synchronized String nextSessionId()
    {
        // Example with maxUses 5: the first five calls return the same id while useCount goes 1 to
        // 5; the sixth sees 5 >= 5, regenerates, and returns the new id with useCount 1.
        if (useCount >= maxUses)
            {
                regenerateSessionId();
            }
        useCount++;
        return sessionId;
    }

    synchronized void regenerateSessionId()
    {
        // 20 random bytes become 40 letters, two letters per byte.
        byte[] b = new byte[ID_LENGTH / 2];
        char[] cs = new char[ID_LENGTH];
        random.nextBytes(b);
        for (int i = 0; i < ID_LENGTH / 2; i++)
            {
                // map the byte from -128..127 into 0..255 by adding 128
                int dbl = b[i] + 128;
                // each half of the byte becomes one letter between A and P
                cs[i * 2] = (char) ('A' + (dbl / 16));
                // Example: byte -1 gives dbl 127, so 127 / 16 = 7 yields 'H' and 127 % 16 = 15
                // yields 'P'.
                cs[i * 2 + 1] = (char) ('A' + (dbl % 16));
            }
        sessionId = new String(cs, 0, ID_LENGTH);
        // A new id starts a fresh count, and the old nonce is not offered with it.
        useCount = 0;
        noncePending = true;
    }

    synchronized void parseAuthenticated(String ai)
    {
        // A null header always means not authenticated.
        if (ai == null)
            {
                authenticated = false;
            }
        else
            {
                // Splits on spaces and sets authenticated on the first token that matches the
                // decoded constant, ignoring case; if no token matches, the flag ends false.
                StringTokenizer st = new StringTokenizer(ai, " ");
                while (st.hasMoreTokens())
                    {
                        if ((st.nextToken()).equalsIgnoreCase(decodeString("")))
                            {
                                authenticated = true;
                                return;
                            }
                    }
                authenticated = false;
            }
    }

    synchronized String getProxyHost()
    {
        return proxyHost;
    }

    synchronized void setProxyHost(String host)
    {
        proxyHost = host;
    }

    synchronized String getRealm()
    {
        return realm;
    }

    synchronized void setRealm(String rm)
    {
        realm = rm;
        // A new realm invalidates the current nonce until setNonce is called again.
        noncePending = true;
    }

    synchronized String getNonce()
    {
        // Returns null while pending, even though an older nonce value may still be stored.
        if (noncePending)
            {
                return null;
            }
        return nonce;
    }

    synchronized void setNonce(String nce)
    {
        nonce = nce;
        noncePending = false;
    }

    synchronized String getDomain()
    {
        return domain;
    }

    synchronized void setDomain(String dm)
    {
        domain = dm;
    }

    synchronized String getOpaque()
    {
        return opaque;
    }

    synchronized void setOpaque(String op)
    {
        opaque = op;
    }

    synchronized String getAlgorithm()
    {
        return algorithm;
    }

    synchronized void setAlgorithm(String alg)
    {
        algorithm = alg;
    }

    // the session key of a session algorithm, computed once
    synchronized String getSessionKey()
    {
        return sessionKey;
    }

    synchronized void setSessionKey(String key)
    {
        sessionKey = key;
    }

    static int getDefaultLimit()
    {
        return defaultLimit;
    }

    /**
     * These static accessors read the fields directly, without taking the instance lock.
     */
    static String realmOf(DigestState ds)
    {
        return ds.realm;
    }

    static String sessionIdOf(DigestState ds)
    {
        return ds.sessionId;
    }

    // XOR-decodes a string constant with a five-value key
    private static String decodeString(String str)
    {
        char[] strArray = str.toCharArray();
        int i = 0;
        do
            {
                switch(i % 5)
                    {
                    case 0: strArray[i] ^= 0x7d; break;
                    case 1: strArray[i] ^= '\n'; break;
                    case 2: strArray[i] ^= 't'; break;
                    case 3: strArray[i] ^= '$'; break;
                    default: strArray[i] ^= '\t'; break;
                    }
                i++;
            }
        while (i < strArray.length);
        return new String(strArray);
    }
}
