/*
 * Wraps one com.ibm.sslite.SslSession as a javax.net.ssl.SSLSession, answering most queries from
 * it and building certificate arrays through static JsseSslContext helpers. It also serves as a
 * node in SslSessionCache's list and holds creation and access times and a cached id. Application
 * values live in a Hashtable keyed by SessionValueKey, and binding listeners are told when they
 * are bound or unbound. invalidate goes through the owning cache, which invalidates the underlying
 * session and unlinks this wrapper.
 */
package com.ibm.jsse;

import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionBindingEvent;
import javax.net.ssl.SSLSessionBindingListener;
import javax.net.ssl.SSLSessionContext;
import javax.security.cert.X509Certificate;

final class SslSessionImpl implements SSLSession
{
    /**
     * Link to the next wrapper in SslSessionCache's list; only that class changes it.
     */
    SslSessionImpl nextSession;
    private Hashtable values;
    /**
     * Null until SslSessionCache.findSession fills it; getId ignores it and asks the underlying
     * session every time.
     */
    byte[] sessionId;
    /**
     * Used by SslSessionCache to read and set timeouts.
     */
    JsseSslContext connectionState;
    com.ibm.sslite.SslSession sslSession;
    long creationTime;
    long lastAccessedTime;
    private SslSessionCache context;

    SslSessionImpl(com.ibm.sslite.SslSession session, SslSessionCache sessionContext, JsseSslContext state) {
        this.values = new Hashtable();
        this.context = sessionContext;
        // Both times start equal; later only SslSessionCache.getOrCreateSession updates
        // lastAccessedTime.
        this.lastAccessedTime = this.creationTime = System.currentTimeMillis();
        this.sslSession = session;
        this.connectionState = state;
    }

    public byte[] getId()
    {
        return sslSession.getId();
    }

    public SSLSessionContext getSessionContext()
    {
        return context;
    }

    public long getCreationTime()
    {
        return creationTime;
    }

    public long getLastAccessedTime()
    {
        return lastAccessedTime;
    }

    public String getProtocol()
    {
        String protocol = null;
        int version = sslSession.getVersion();

       // Three version codes map to fixed names; any other value throws with the number appended.
       if(version==0x0301)
            protocol = decodeString("");
        else if(version==0x0300)
                protocol = decodeString("");
        else if(version==0x0200)
                protocol = decodeString("");
        else
            throw new RuntimeException(
                    decodeString("")+version);

	return protocol;
    }

    public void invalidate()
    {
        // The cache invalidates the underlying session and unlinks this wrapper.
        context.removeSession(this);
    }


    public void putValue(String key, Object value)
    {
        if(key == null || value == null)
            throw new IllegalArgumentException(decodeString(""));
        // The name is wrapped in a SessionValueKey; getValueNames lists only keys whose getContext
        // equals SessionValueKey.currentContext().
        Object oldValue = values.put(new SessionValueKey(key), value);
        // The old value is unbound before the new one is bound; storing the same listener again
        // gives it an unbind and then a bind.
        if(oldValue instanceof SSLSessionBindingListener) {
            SSLSessionBindingEvent event = new SSLSessionBindingEvent(this, key);
            ((SSLSessionBindingListener)oldValue).valueUnbound(event);
        }

        if(value instanceof SSLSessionBindingListener) {
            SSLSessionBindingEvent event = new SSLSessionBindingEvent(this, key);
            ((SSLSessionBindingListener)value).valueBound(event);
        }
    }

    public Object getValue(String key)
    {
        if(key == null) 
            throw new IllegalArgumentException(decodeString(""));
        return values.get(new SessionValueKey(key));
    }

    public void removeValue(String key)
    {
        if(key == null)
            throw new IllegalArgumentException(decodeString(""));
        Object value = values.remove(new SessionValueKey(key));
        // Only a value actually removed is notified.
        if(value instanceof SSLSessionBindingListener) {
            SSLSessionBindingEvent event = new SSLSessionBindingEvent(this, key);
            ((SSLSessionBindingListener)value).valueUnbound(event);
        }
    }

    public String[] getValueNames()
    {
        Vector names = new Vector();
	Object classLoader = SessionValueKey.currentContext();
        Enumeration keys = values.keys();
        while(keys.hasMoreElements()) {
            SessionValueKey key = (SessionValueKey) keys.nextElement();
            if(classLoader.equals(key.getContext()))
                names.addElement(key.getName());
        }
        String newNames[] = new String[names.size()];
        names.copyInto(newNames);
        return newNames;
    }

    public Certificate[] getPeerCertificates() throws SSLPeerUnverifiedException
    {
        // A null chain means the peer was not verified, so it becomes SSLPeerUnverifiedException.
        Certificate results[] = JsseSslContext.getCertificateChain(sslSession.getPeerCertificate());
        if(results == null) 
            throw new SSLPeerUnverifiedException(decodeString(""));
        return results;
    }

    public Certificate[] getLocalCertificates()
    {
        // May be null; getLocalPrincipal checks for that.
        return JsseSslContext.getCertificateChain(sslSession.getLocalCertificate());
    }

    public X509Certificate[] getPeerCertificateChain() throws SSLPeerUnverifiedException
    {
        X509Certificate results[] = JsseSslContext.getX509Chain(sslSession.getPeerCertificate());
        if(results == null)
            throw new SSLPeerUnverifiedException(decodeString(""));
        return results;
    }

    public String getCipherSuite()
    {
        return sslSession.getCipherSuiteName();
    }

    public String getPeerHost()
    {
        return sslSession.getPeerAddress().getHostName();
    }

    public int getPeerPort()
    {
        // the port of the peer is not kept with the session
        return -1;
    }

    public boolean isValid()
    {
        return sslSession.isValid();
    }

    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException
    {
        // Takes the subject of element 0 of the peer chain, cast to an X.509 certificate.
        return ((java.security.cert.X509Certificate)getPeerCertificates()[0]).getSubjectX500Principal();
    }

    public Principal getLocalPrincipal()
    {
        Certificate results[] = getLocalCertificates();
        if(results == null)
            return null;
        return ((java.security.cert.X509Certificate)results[0]).getSubjectX500Principal();
    }

    /**
     * The total is 5 + 18432 = 18437 bytes.
     */
    public int getPacketBufferSize()
    {
        // a record header and the largest record body that is read
        return 5 + 18432;
    }

    public int getApplicationBufferSize()
    {
        // Equals the record-body part of getPacketBufferSize.
        return 18432;
    }

    public String toString() {
        // Puts the peer host and cipher suite between fixed text, fetching both anew on each call.
        return new StringBuffer().append(decodeString("")).append(getPeerHost()).append(decodeString("")).append(getCipherSuite()).append("").toString();
    }

	// Undoes the XOR scrambling of embedded strings
	private static String decodeString(String in)
	{
		// Index mod 5 picks the XOR value, so index 4 uses the default case.
		char c[]=in.toCharArray();
		int i=0;
		do
		{
			switch(i%5)
				{
					case 0:
						c[i]=(char)(c[i]^40);
						break;
					case 1:
						c[i]=(char)(c[i]^60);
						break;
					case 2:
						c[i]=(char)(c[i]^93);
						break;
					case 3:
						c[i]=(char)(c[i]^113);
						break;
					default:
						c[i]=(char)(c[i]^23);
				}
			i++;
		}
		while(i<c.length);
		return new String (c);
	}

}
