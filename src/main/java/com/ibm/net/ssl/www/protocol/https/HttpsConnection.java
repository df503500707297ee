/*
 * Builds HTTPS connections on top of HttpConnection. getConnection either reuses a cached
 * connection keyed by URL and socket factory, or constructs one that resolves the server address
 * and port and calls openServer. createSocket picks a proxy socket or a direct socket from the
 * SSLSocketFactory, reading proxy host and port from system properties when none were given.
 * performHandshake layers SSL over that socket, applies protocol and cipher-suite settings from
 * properties, starts the handshake and checks the server certificate against the URL host. The
 * session field is set by the handshake and by the handshakeCompleted callback, and the
 * certificate and cipher accessors read it, so they need a completed handshake.
 */
package com.ibm.net.ssl.www.protocol.https;

import com.ibm.net.ssl.www.protocol.http.HttpConnection;
import com.ibm.net.ssl.www.protocol.http.HttpConstants;
import com.ibm.security.x509.X500Name;
import com.ibm.net.ssl.www.protocol.http.NonProxyHostsAction;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class HttpsConnection extends HttpConnection
  implements HandshakeCompletedListener
{
  private static final int DEFAULT_HTTPS_PORT = 443;
  private String proxyHost;
  private int proxyPort;
  private HostnameVerifier hostnameVerifier;
  private SSLSocketFactory socketFactory;
  private SSLSession session;

  @Override
  protected int getDefaultPort()
  { 
	  return DEFAULT_HTTPS_PORT; 
	  }

  /**
   * An empty property value is turned into null, so an empty string never becomes a proxy host.
   */
  private String readProxyHost()
  { 
	  PrivilegedAction action = new HttpsProxyHostAction(this);
    String str = (String)AccessController.doPrivileged(action);
    if (str != null)
    { 
    	if (str.length() == 0)
    	{ str = null; } 
    	} 
    return str;
  }

  /**
   * HttpsProxyPortAction leaves port[0] at 0 when its property is unset, so 0 comes back then;
   * only a negative value falls back to super.getDefaultPort() rather than this class's 443.
   */
  private int readProxyPort()
  {
    int[] port = {0};
    PrivilegedAction action = new HttpsProxyPortAction(this, port);
    AccessController.doPrivileged(action);
    if (port[0] < 0)
    {
      return super.getDefaultPort();
    }
    return port[0];
  }

  /**
   * Returns null for an unset or empty property, which tells performHandshake to keep the socket's
   * default suites; otherwise each token becomes one array entry.
   */
  private String[] readCipherSuites()
  {
    HttpsCipherSuitesAction cs = new HttpsCipherSuitesAction(this);
    String str = (String)AccessController.doPrivileged(cs);
    if ((str == null) || ("".equals(str)))
    {
      return null;
    }
    Vector tokens = new Vector();
    StringTokenizer st = new StringTokenizer(str, "");
    while (st.hasMoreElements())
    {
      tokens.addElement(st.nextElement());
    }
    String[] suites = new String[tokens.size()];
    for (int i = 0; i < suites.length; i++)
    {
      suites[i] = ((String)tokens.elementAt(i));
    }
    return suites;
  }

  /**
   * Works the same way as readCipherSuites; null tells performHandshake to leave the enabled
   * protocols unchanged.
   */
  private String[] readProtocols()
  {
    HttpsProtocolsAction protocols = new HttpsProtocolsAction(this);
    String str = (String)AccessController.doPrivileged(protocols);
    if ((str == null) || ("".equals(str)))
    {
      return null;
    }
    Vector tokens = new Vector();
    StringTokenizer st = new StringTokenizer(str, "");
    while (st.hasMoreElements())
    {
      tokens.addElement(st.nextElement());
    }
    String[] protocolsArray = new String[tokens.size()];
    for (int i = 0; i < protocolsArray.length; i++)
    {
      protocolsArray[i] = ((String)tokens.elementAt(i));
    }
    return protocolsArray;
  }

  /**
   * Reads the property again on every call and stores each token lower-cased as a key, so lookups
   * in isNonProxyHost ignore case; only the presence of a key matters. An exception while
   * tokenizing is printed, and the hosts already gathered are kept.
   */
  private Hashtable readNonProxyHosts()
  {
    Hashtable hs = new Hashtable();
    NonProxyHostsAction action = new NonProxyHostsAction(this);
    String lhs = (String)AccessController.doPrivileged(action);
    if (lhs != null)
    {
      StringTokenizer st = new StringTokenizer(lhs, "", false);
      try
      {
        while (st.hasMoreTokens()) {
          hs.put(st.nextToken().toLowerCase(), new Boolean(true));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return hs;
  }

  /**
   * A missing or empty value is replaced by a decoded default.
   */
  private String readProxyType()
  {
    HttpsProxyTypeAction action = new HttpsProxyTypeAction(this);
    String str = (String)AccessController.doPrivileged(action);
    if ((str == null) || (str.length() == 0)) {
      str = decodeString("");
    }
    return str;
  }

  private HttpsConnection(SSLSocketFactory socketFactory, URL url)
    throws IOException
  {
    this(socketFactory, url, null, -1);
  }

  /**
   * A null proxyHost leaves the proxy fields unset, for createSocket to fill from properties; a
   * negative proxyPort passed to setProxy becomes 443.
   */
  HttpsConnection(SSLSocketFactory socketFactory, URL url, String proxyHost, int proxyPort)
    throws IOException
  {
    setSocketFactory(socketFactory);
    if (proxyHost != null)
    {
      setProxy(proxyHost, proxyPort);
    }
    secure = true;
    try
    {
      // Holds the resolved IP text when the lookup works, else the raw host name, so an
      // unresolvable name is passed on instead of failing here.
      serverHost = InetAddress.getByName(url.getHost()).getHostAddress();
    }
    catch (UnknownHostException e)
    {
      serverHost = url.getHost();
    }
    this.url = url;
    serverPort = this.url.getPort();
    // A URL with no explicit port reports -1 and is given 443.
    if (serverPort == -1)
    {
      serverPort = getDefaultPort();
    }
    openServer();
  }

  static HttpConnection getConnection(SSLSocketFactory socketFactory, URL url, HostnameVerifier hostnameVerifier)
    throws IOException
  {
    return getConnection(socketFactory, url, hostnameVerifier, true);
  }

  static HttpConnection getConnection(SSLSocketFactory socketFactory, URL url, HostnameVerifier hostnameVerifier, boolean useCache)
    throws IOException
  {
    return getConnection(socketFactory, url, hostnameVerifier, null, -1, useCache);
  }

  static HttpConnection getConnection(SSLSocketFactory socketFactory, URL url, HostnameVerifier hostnameVerifier, String host, int port)
    throws IOException
  {
    return getConnection(socketFactory, url, hostnameVerifier, host, port, true);
  }

  /**
   * A cached hit is marked fromCache, gets an explicit checkConnect from the security manager and
   * takes the new URL. Otherwise a new connection is built. In both cases the hostname verifier
   * passed here replaces any earlier one.
   */
  static HttpConnection getConnection(SSLSocketFactory socketFactory, URL url, HostnameVerifier hostnameVerifier, String host, int port, boolean useCache)
    throws IOException
  {
    HttpsConnection conn = null;
    if (useCache)
    {
      conn = (HttpsConnection)cache.get(url, socketFactory);
      if (conn != null)
      {
        conn.fromCache = true;
      }
    }
    if (conn == null)
    {
      conn = new HttpsConnection(socketFactory, url, host, port);
    }
    else
    {
      SecurityManager security = System.getSecurityManager();
      if (security != null) {
        security.checkConnect(url.getHost(), url.getPort());
      }
      conn.url = url;
    }
    conn.setHostnameVerifier(hostnameVerifier);
    return conn;
  }

  void setHostnameVerifier(HostnameVerifier v)
  {
    hostnameVerifier = v;
  }

  void setSocketFactory(SSLSocketFactory sf)
  {
    socketFactory = sf;
  }

  void setProxy(String host, int port)
  {
    proxyHost = host;
    // A negative port means unspecified and becomes 443.
    proxyPort = (port < 0 ? getDefaultPort() : port);
  }

  SSLSocketFactory getSocketFactory()
  {
    return socketFactory;
  }

  /**
   * Tries the lower-cased host name first, then its resolved IP text; a failed lookup only means
   * no match by address.
   */
  private boolean isNonProxyHost()
  {
    Hashtable nonProxyHosts = readNonProxyHosts();

    if (nonProxyHosts.get(url.getHost().toLowerCase()) != null)
    {
      return true;
    }
    try
    {
      if (nonProxyHosts.get(InetAddress.getByName(url.getHost()).getHostAddress()) != null)
      {
        return true;
      }
    }
    catch (UnknownHostException uhe) {
    }
    return false;
  }

  public boolean usesProxy()
  {
    return (proxyHost != null) && (!isNonProxyHost());
  }

  @Override
protected Socket createSocket(String host, int port)
    throws IOException, UnknownHostException
  {
    // Values given to the constructor win; a proxyPort of 0 counts as unset and is read from
    // properties.
    proxyHost = (proxyHost != null ? proxyHost : readProxyHost());
    proxyPort = (proxyPort != 0 ? proxyPort : readProxyPort());

    SSLSocketFactory factory = socketFactory;
    Socket socket;
    // The proxied path creates its socket under privilege and unwraps the
    // PrivilegedActionException to the IOException inside it; exempt hosts connect directly.
    if ((proxyHost != null) && (!isNonProxyHost()))
    {

      try
      {
        socket = (Socket)AccessController.doPrivileged(new HttpsProxySocketAction(this));
      }
      catch (PrivilegedActionException e)
      {
        throw ((IOException)e.getException());
      }
    }
    else
    {
      socket = factory.createSocket(host, port);
    }
    return socket;
  }

  @Override
public void performHandshake()
    throws IOException, UnknownHostException
  {
    // A reused connection already holds an SSLSocket, so only its session is refreshed.
    if (!isReused())
    {
      SSLSocket sslSocket = null;
      SSLSocketFactory factory = socketFactory;
      try
      {
        // A socket that is not SSL is wrapped with autoClose true, so closing the SSL layer also
        // closes the socket beneath it; an existing SSLSocket is used as it is.
        if (!(serverSocket instanceof SSLSocket))
        {
          sslSocket = (SSLSocket)factory.createSocket(serverSocket, serverHost, serverPort, true);
        }
        else {
          sslSocket = (SSLSocket)serverSocket;
        }
      }
      catch (IOException e)
      {
        // If wrapping fails, a new direct SSL connection to serverHost:serverPort is tried; if
        // that also fails, the first exception is rethrown.
        try
        {
          sslSocket = (SSLSocket)factory.createSocket(serverHost, serverPort);
        }
        catch (IOException e2)
        {
          throw e;
        }
      }
      String[] protocols = readProtocols();
      String[] suites = readCipherSuites();
      // Settings must be applied before startHandshake to affect this handshake; null from a
      // reader keeps the defaults.
      if (protocols != null) {
        sslSocket.setEnabledProtocols(protocols);
      }
      if (suites != null) {
        sslSocket.setEnabledCipherSuites(suites);
      }
      // Registered so that handshakeCompleted keeps session current after later handshakes.
      sslSocket.addHandshakeCompletedListener(this);
      sslSocket.startHandshake();
      session = sslSocket.getSession();
      serverSocket = sslSocket;
      
      try
      {
        // HttpConstants.ENCODING is used only when a system property sorts at or above a decoded
        // constant; otherwise the platform default charset is used. An unsupported encoding
        // becomes an InternalError.
        if (System.getProperty(decodeString("")).compareTo(decodeString("")) >= 0)
        {
          serverOutput = new PrintStream(new BufferedOutputStream(serverSocket.getOutputStream()), false, HttpConstants.ENCODING);

        }
        else
        {
          serverOutput = new PrintStream(new BufferedOutputStream(serverSocket.getOutputStream()), false);
        }
      }
      catch(UnsupportedEncodingException e)
      {
    	  throw new InternalError(HttpConstants.ENCODING + decodeString(""));
      }
      // The host check runs only after the handshake and stream setup, since it needs the
      // session's peer certificates.
      verifyHostname(hostnameVerifier);
    } else {
    	session = ((SSLSocket) serverSocket).getSession();
    }
  }

  /**
   * Accepts the peer, in this order, on: a matching IP-address SAN (type 7), a DNS SAN (type 2)
   * that matches as a pattern, the subject common name (only when no IP or DNS SAN was present), a
   * cipher suite containing a decoded marker, or the HostnameVerifier. Anything else closes the
   * socket, invalidates the session and throws IOException.
   */
  private void verifyHostname(HostnameVerifier hv)
    throws IOException
  {
    boolean sanPresent = false;
    String hostname = url.getHost();
    // Removes the first and last character when the host starts and ends with the checked markers.
    if ((hostname != null) && (hostname.startsWith("")) && (hostname.endsWith("")))
    {
      hostname = hostname.substring(1, hostname.length() - 1);
    }
    Collection c = null;
    try
    {
      X509Certificate cert;
      Certificate[] certs = session.getPeerCertificates();
      // Only the first certificate, the peer's own, is checked.
      if (!(certs[0] instanceof X509Certificate))
      {
        throw new SSLPeerUnverifiedException("");
      }
      cert = (X509Certificate)certs[0];
      // SANs are read only when a system property sorts at or above a decoded constant; otherwise
      // c stays null and the common name decides.
      String jvmversion = System.getProperty(decodeString(""));
      if (jvmversion.compareTo(decodeString("")) >= 0)
        c = cert.getSubjectAlternativeNames();

      if (c != null)
      {
        Iterator it = c.iterator();
        while (it.hasNext()) {
          List entry = (List)it.next();
          // Any IP or DNS entry that fails to match sets sanPresent, which turns off the
          // common-name fallback; other SAN types are ignored.
          if (((Integer)entry.get(0)).intValue() == 7)
          {
            if (hostname.equalsIgnoreCase((String)entry.get(1)))
              return;
            sanPresent = true;
          }
          else if (((Integer)entry.get(0)).intValue() == 2)
          {
            if (matchesHostname(hostname, ((String)entry.get(1)).toLowerCase()))
            {
              return;
            }
            sanPresent = true;
          }

        }
      }
      if ((!sanPresent) && (matchesHostname(hostname, new X500Name(cert.getSubjectDN().getName()).getCommonName())))
      {
        return;
      }
    }
    catch (SSLPeerUnverifiedException e)
    {
    }
    catch (CertificateParsingException e)
    {
    }
    // Peer-unverified or parsing errors fall through to here, so the cipher-suite and verifier
    // checks still get a chance.
    String s = session.getCipherSuite();
    if ((s != null) && (s.indexOf(decodeString("")) != -1))
    {
      return;
    }
    if ((hv != null) && (hv.verify(hostname, session))) {
      return;
    }
    // The session is invalidated so that it is not offered for resumption after a failed check.
    serverSocket.close();
    session.invalidate();
    throw new IOException(decodeString("") + url.getHost() + "");
  }

  // compares the host name with a certificate name pattern label by label, allowing wildcards
  private boolean matchesHostname(String hostname, String pattern)
  {
    try
    {
      String lowerHostname = hostname.toLowerCase();
      String lowerPattern = pattern.toLowerCase();
      StringTokenizer hostTokens = new StringTokenizer(lowerHostname, "");
      StringTokenizer patternTokens = new StringTokenizer(lowerPattern, "");

      // Label counts must be equal, so one pattern label never stands for several host labels.
      if (hostTokens.countTokens() != patternTokens.countTokens())
      {
        return false;
      }
      while (hostTokens.hasMoreTokens())
      {
        String hostToken = hostTokens.nextToken();
        String patternToken = patternTokens.nextToken();
        String nextWildToken = "";
        boolean wildcard = false;
        int nextIdx = patternToken.indexOf("");
        // Each wildcard's leading text must occur in the remaining host label, at index 0 for the
        // first one. The host label is then cut past that text, and a label with a wildcard ends
        // by checking that the host remainder ends with the pattern's last piece.
        while (nextIdx != -1)
        {
          nextWildToken = patternToken.substring(0, nextIdx);
          patternToken = patternToken.substring(nextIdx + 1);

          // the text before the first wildcard must start the label
          if (((nextIdx = hostToken.indexOf(nextWildToken)) == -1) || (!wildcard && (nextIdx != 0)))
          {
            return false;
          }
          wildcard = true;
          hostToken = hostToken.substring(nextIdx + nextWildToken.length());
          nextIdx = patternToken.indexOf("");
        }
        // a label without wildcard must match whole
        if ((nextIdx < 0) && (wildcard ? !hostToken.endsWith(patternToken) : !hostToken.equals(patternToken))) {
          return false;
        }
      }
    }
    catch (Exception e) {
      // Any runtime error, such as a null common name, counts as no match.
      return false;
    }
    return true;
  }

  protected void cacheConnection()
  {
    // Stored under the same URL and factory key that getConnection looks up.
    cache.put(url, socketFactory, this);
  }


  String getCipherSuite()
  {
    return session.getCipherSuite();
  }


  public Certificate[] getLocalCertificates()
  {
    return session.getLocalCertificates();
  }


  Certificate[] getPeerCertificates()
    throws SSLPeerUnverifiedException
  {
    return session.getPeerCertificates();
  }

  javax.security.cert.X509Certificate[] getPeerCertificateChain()
    throws SSLPeerUnverifiedException
  {
    return session.getPeerCertificateChain();
  }


  public void handshakeCompleted(HandshakeCompletedEvent event)
  {
    // Keeps session in step with every completed handshake, including renegotiations.
    session = event.getSession();
  }

  public String getProxyHostIfUsed() {
    // Returns null when no proxy is set or the host is exempt; usesProxy reads the exempt list
    // again on each call.
    if (!usesProxy()) {
      return null;
    }
    return proxyHost;
  }

  public int getProxyPort()
  {
    return proxyPort;
  }

  static String proxyHostOf(HttpsConnection hc)
  {
    // These static accessors read the fields directly.
    return hc.proxyHost;
  }

  static int proxyPortOf(HttpsConnection hc)
  {
    return hc.proxyPort;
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
      case 0: strArray[i] ^= '%'; break;
      case 1: strArray[i] ^= '#'; break;
      case 2: strArray[i] ^= 'q'; break;
      case 3: strArray[i] ^= '\r'; break;
      default: strArray[i] ^= '0'; break;
      }
      i++;
    }
    while (i < strArray.length);
    return new String(strArray);
  }
}
