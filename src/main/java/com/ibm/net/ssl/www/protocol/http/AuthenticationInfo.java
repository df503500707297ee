/*
 * Holds one set of HTTP credentials, keyed by a scheme character, an authentication type
 * character, protocol, host, port, realm and directory path, and files them in one static
 * AuthenticationCache that all subclasses share. The constructors lower-case the host and protocol
 * and reduce the URL path to its directory. The lookup methods rebuild string keys from a URL or a
 * host and query the cache, passing a request path only for URL lookups. Subclasses supply the
 * header name, the header value and the follow-up checks through the abstract methods.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.io.IOException;
import java.net.URL;

abstract class AuthenticationInfo
  implements Cloneable
{
  /**
   * javaVersion is read once, at class load, from a system property whose name comes from
   * xorChars. Later code compares it as text against another xorChars result to choose between the
   * newer URL calls (getDefaultPort, getPath) and their fallbacks.
   */
  static final char SSL_SCHEME = 's'; static final char PLAIN_SCHEME = 'p'; static String javaVersion = System.getProperty(xorChars(""));

  /**
   * A single static cache, so entries added through any subclass instance are seen by every lookup
   * method.
   */
  private static AuthenticationCache cache = new AuthenticationCache();
  char scheme;
  char authType;
  String protocol;
  String host;
  int port;
  String realm;
  String path;

  /**
   * Returns a shallow copy of the fields. Because the class implements Cloneable the catch does
   * not normally run; if it does, the result is null.
   */
  public Object clone()
  {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {  }
    return null;
  }

  /**
   * In the host-based form the protocol is empty and the path is null, so no directory is
   * recorded.
   */
  AuthenticationInfo(char scheme, char authType, String host, int port, String realm)
  {
    this.scheme = scheme;
    this.authType = authType;
    this.protocol = "";
    this.host = host.toLowerCase();
    this.port = port;
    this.realm = realm;
    this.path = null;
  }

  AuthenticationInfo(char scheme, char authType, URL url, String realm) {
    this.scheme = scheme;
    this.authType = authType;
    this.protocol = url.getProtocol().toLowerCase();
    this.host = url.getHost().toLowerCase();
    this.port = url.getPort();
    // getPort gives -1 when the URL names no port. When the version check passes, this is replaced
    // by the protocol default (for example 443 for https), so explicit and implicit default ports
    // store the same number.
    if ((this.port == -1) && (javaVersion.compareTo(xorChars("")) >= 0)) this.port = url.getDefaultPort();

    this.realm = realm;

    String urlPath = null;
    // Takes the path without query or fragment: getPath on newer runtimes, otherwise getFile
    // passed through stripQuery.
    if (javaVersion.compareTo(xorChars("")) >= 0)
      urlPath = url.getPath();
    else {
      urlPath = stripQuery(url.getFile());
    }

    // An empty path is kept as it is. Otherwise only its directory part is stored, which can be
    // null.
    if (urlPath.length() == 0)
      this.path = urlPath;
    else
      this.path = getDirectory(urlPath);
  }

  /**
   * Cuts the path back to its last slash only when a dot comes after that slash. For example,
   * "/a/b/index.html" has its slash at 4 and its dot at 10 and gives "/a/b/". "/a/b" has no dot,
   * so it is returned whole, and a path with no slash gives null.
   */
  static String getDirectory(String path)
  {
    int i = path.lastIndexOf('/');
    int j = path.lastIndexOf('.');

    if (i != -1) {
      if (i < j) {
        return path.substring(0, i + 1);
      }
      return path;
    }

    return null;
  }

  /**
   * Builds the key from the protocol, host and effective port. The URL is passed on so that lookup
   * also hands the cache the request path.
   */
  static AuthenticationInfo lookupByURL(URL url) {
    int port = url.getPort();
    if ((port == -1) && (javaVersion.compareTo(xorChars("")) >= 0)) port = url.getDefaultPort();

    String key = new StringBuffer().append(xorChars("")).append(url.getProtocol().toLowerCase()).append("").append(url.getHost().toLowerCase()).append("").append(port).toString();

    return lookup(key, url);
  }

  /**
   * This key also includes the type character and the realm. A null URL is passed, so the cache
   * gets no path.
   */
  static AuthenticationInfo lookupByRealm(URL url, String realm, char type)
  {
    int port = url.getPort();
    if ((port == -1) && (javaVersion.compareTo(xorChars("")) >= 0)) port = url.getDefaultPort();

    String key = new StringBuffer().append(xorChars("")).append(type).append("").append(url.getProtocol().toLowerCase()).append("").append(url.getHost().toLowerCase()).append("").append(port).append("").append(realm).toString();

    return lookup(key, null);
  }

  /**
   * With a null URL the cache is asked with a null path. Otherwise the path is found the same way
   * as in the URL constructor.
   */
  static AuthenticationInfo lookup(String key, URL url) {
    if (url == null) {
      return cache.get(key, (String)null);
    }

    String urlPath = null;
    if (javaVersion.compareTo(xorChars("")) >= 0)
      urlPath = url.getPath();
    else {
      urlPath = stripQuery(url.getFile());
    }

    return cache.get(key, urlPath);
  }

  /**
   * Cuts at the first '#' and then at the last '?' of what is left. For example, "/p/q?x=1#top"
   * becomes "/p/q?x=1" and then "/p/q".
   */
  static private String stripQuery(String file) {
    int i = file.indexOf('#');
    String str = null;
    str = i < 0 ? file : file.substring(0, i);
    int j = str.lastIndexOf('?');
    if (j != -1) {
      return str.substring(0, j);
    }
    return str;
  }

  /**
   * Host lookups use no protocol and no path.
   */
  static AuthenticationInfo lookupByHost(String host, int port) {
    String key = new StringBuffer().append(xorChars("")).append(host.toLowerCase()).append("").append(port).toString();

    return cache.get(key, (String)null);
  }

  static AuthenticationInfo lookupByHostRealm(String host, int port, String realm, char type) {
    String key = new StringBuffer().append(xorChars("")).append(type).append(xorChars("")).append(host.toLowerCase()).append("").append(port).append("").append(realm).toString();

    return cache.get(key, (String)null);
  }

  /**
   * The entry is always stored under the key that includes the realm. Types that allow preemptive
   * use are also stored under the key without type and realm.
   */
  void addToCache() {
    cache.put(getCacheKey(true), this);
    if (supportsPreemptiveAuthorization())
      cache.put(getCacheKey(false), this);
  }

  /**
   * Removes the same one or two keys that addToCache would have used, so scheme, host, port and
   * realm must not change between the two calls.
   */
  void removeFromCache()
  {
    cache.remove(getCacheKey(true), this);
    if (supportsPreemptiveAuthorization())
      cache.remove(getCacheKey(false), null);
  }

  abstract boolean supportsPreemptiveAuthorization();

  abstract String getAuthHeaderName();

  abstract boolean authorizeRequest(HttpRequest request, HeaderParser parser);

  abstract String getAuthorizationValue(URL url, String method);

  abstract boolean processAuthInfo(String header);

  abstract void verifyAuthInfo(String header, String method, URL url)
    throws IOException;

  /**
   * With the realm, the key joins scheme, authType, protocol, host, port and realm in that order.
   * Without it, the key joins only scheme, protocol, host and port.
   */
  String getCacheKey(boolean withRealm)
  {
    if (withRealm) {
      return new StringBuffer().append(this.scheme).append("").append(this.authType).append("").append(this.protocol).append("").append(this.host).append("").append(this.port).append("").append(this.realm).toString();
    }

    return new StringBuffer().append(this.scheme).append("").append(this.protocol).append("").append(this.host).append("").append(this.port).toString();
  }

  // Decodes an obfuscated string literal.
  static private String xorChars(String s)
  {
    char[] chars = s.toCharArray();
    // Each character is XORed with one of five fixed values chosen by its index modulo 5, so
    // applying the method twice returns the input.
    for (int i = 0; i < chars.length; i++)
      switch (i % 5) { case 0:
        chars[i] = (char)(chars[i] ^ 0x5A);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x34);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x63);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 0x24);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x20);
      }
    return new String(chars);
  }
}
