/*
 * Implements HTTP Digest authentication on top of a DigestState that carries the server nonce,
 * opaque value, algorithm, session key, client session id and use count. authorizeRequest copies
 * challenge values from the parser into that state. buildAuthHeader then reads them back, calls
 * computeDigest for the response hash and assembles the header value. verifyAuthInfo recomputes
 * the hash without the method and compares it with the server's reply. processAuthInfo and
 * verifyAuthInfo both store any next nonce in the state, so all three methods read whatever state
 * the earlier calls left behind.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

class DigestAuthentication extends AuthenticationInfo
{
  static final char DIGEST_TYPE = 'D';
  /**
   * The password is fetched from this object each time a hash is built.
   */
  PasswordAuthentication credentials;
  /**
   * This is separate from the state's nonce. It is one of the values that must be non-null in
   * authorizeRequest, and it is written first in the header.
   */
  private String nonce;
  DigestState digestState;
  /**
   * Lower-case hex table that hexDigest uses to write each hash byte as two characters.
   */
  private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  // Left padding for the nonce count, indexed by the length of its hex form.
  private static final String[] NC_PADDING = { xorChars3(""), xorChars3(""), xorChars3(""), xorChars3(""), xorChars3(""), xorChars3(""), xorChars3(""), "" };

  /**
   * The state is held by reference, so any other holder of the same DigestState sees the nonce,
   * session key and count changes made here.
   */
  public DigestAuthentication(boolean plain, URL url, String realm, String nonce, PasswordAuthentication credentials, DigestState digestState)
  {
    super(plain ? 'p' : 's', 'D', url, realm);
    this.nonce = nonce;
    this.credentials = credentials;
    this.digestState = digestState;
  }

  public DigestAuthentication(boolean plain, String host, int port, String realm, String nonce, PasswordAuthentication credentials, DigestState digestState)
  {
    super(plain ? 'p' : 's', 'D', host, port, realm);
    this.nonce = nonce;
    this.credentials = credentials;
    this.digestState = digestState;
  }

  boolean supportsPreemptiveAuthorization()
  {
    return true;
  }

  /**
   * The header name depends only on whether the scheme is the SSL character 's'.
   */
  String getAuthHeaderName() {
    return this.scheme == 's' ? xorChars3("") : xorChars3("");
  }

  /**
   * Uses the URL's full file, query included, while authorizeRequest strips the query. url must
   * not be null.
   */
  String getAuthorizationValue(URL url, String method) {
    return buildAuthHeader(url.getFile(), method);
  }

  /**
   * Accepts the header only when one parameter equals an expected literal, and then only if a
   * non-empty next nonce is present. If either check fails, the method returns false and leaves
   * the state unchanged.
   */
  boolean processAuthInfo(String header)
  {
    HeaderParser parser = new HeaderParser(header);
    String value = parser.findValue(xorChars3(""));
    if ((value == null) || (!value.equals(xorChars3("")))) return false;

    String nextNonce = parser.findValue(xorChars3(""));
    if ((nextNonce == null) || ("".equals(nextNonce))) return false;

    this.digestState.setNonce(nextNonce);
    return true;
  }

  /**
   * Same cutting rule as the base class stripQuery: for example, "/d?x#y" gives "/d".
   */
  private String stripQuery2(String file)
  {
    int i = file.indexOf('#');
    String str = null;
    str = i < 0 ? file : file.substring(0, i);
    int j = str.lastIndexOf('?');
    if (j != -1) {
      return str.substring(0, j);
    }
    return str;
  }

  boolean authorizeRequest(HttpRequest request, HeaderParser parser)
  {
    // The challenge values are written into the state before any check, so the state changes even
    // when this method later returns false.
    this.digestState.setNonce(parser.findValue(xorChars3("")));
    this.digestState.setOpaque(parser.findValue(xorChars3("")));
    this.digestState.parseAuthenticated(parser.findValue(xorChars3("")));

    String path = null;
    // Chooses the path the same way as the base class: getPath on newer runtimes, otherwise the
    // file with query and fragment removed.
    if (System.getProperty(xorChars3("")).compareTo(xorChars3("")) >= 0)
      path = request.getURL().getPath();
    else {
      path = stripQuery2(request.getURL().getFile());
    }

    // If any of these values is missing, no header is set.
    if ((this.digestState.getNonce() == null) || (this.nonce == null) || (this.credentials == null) || (this.realm == null))
    {
      return false;
    }

    // Normalizes capitalization; for example, "xYZ" becomes "Xyz".
    if (this.nonce.length() >= 1) {
      this.nonce = new StringBuffer().append(Character.toUpperCase(this.nonce.charAt(0))).append(this.nonce.substring(1).toLowerCase()).toString();
    }

    String algorithm = parser.findValue(xorChars3(""));
    // A missing or empty algorithm parameter is replaced by a default literal before it is stored.
    if ((algorithm == null) || ("".equals(algorithm))) algorithm = xorChars3("");
    this.digestState.setAlgorithm(algorithm);
    // nextSessionId runs before buildAuthHeader reads sessionIdOf, so the header uses the id the
    // state holds after that call.
    if (this.digestState.isAuthenticated()) this.digestState.nextSessionId();

    // A null header means MessageDigest could not supply the algorithm.
    String header = buildAuthHeader(path, request.getMethodName());
    if (header != null) {
      request.setHeaderInternal(getAuthHeaderName(), header);
      return true;
    }
    return false;
  }

  /**
   * Everything except the path and method comes from the state, so this must run after the state
   * holds a nonce and an algorithm.
   */
  private String buildAuthHeader(String path, String method)
  {
    char[] password = this.credentials.getPassword();
    String cnonce = null; String serverNonce = null; String algorithm = null; int count = -1; String nonceCount = null;
    boolean qop = this.digestState.isAuthenticated();

    String opaque = this.digestState.getOpaque();
    cnonce = DigestState.sessionIdOf(this.digestState);
    serverNonce = this.digestState.getNonce();
    algorithm = this.digestState.getAlgorithm();
    count = this.digestState.getUseCount();
    // The use count becomes upper-case hex, and NC_PADDING indexed by its length is put in front.
    // For example, 26 is "1A", of length 2, so NC_PADDING[2] is prepended. A count of -1 leaves
    // nonceCount null.
    if (count != -1) {
      nonceCount = Integer.toHexString(count).toUpperCase();
      int j = nonceCount.length();
      if (j < 8) nonceCount = new StringBuffer().append(NC_PADDING[j]).append(nonceCount).toString();
    }
    String response;
    try
    {
      // A NoSuchAlgorithmException from MessageDigest.getInstance becomes a null result.
      response = computeDigest(true, this.credentials.getUserName(), password, this.realm, method, path, serverNonce, cnonce, nonceCount);
    }
    catch (NoSuchAlgorithmException e) {
      return null;
    }

    // The fixed fields are appended in this order with literal separators. The opaque value, the
    // cnonce with nonceCount, and the qop marker follow only when present or set.
    String header = new StringBuffer().append(this.nonce).append(xorChars3("")).append(this.credentials.getUserName()).append(xorChars3("")).append(this.realm).append(xorChars3("")).append(serverNonce).append(xorChars3("")).append(path).append(xorChars3("")).append(response).append(xorChars3("")).append(algorithm).toString();

    if (opaque != null) {
      header = new StringBuffer().append(header).append(xorChars3("")).append(opaque).toString();
    }
    if (cnonce != null) {
      header = new StringBuffer().append(header).append(xorChars3("")).append(cnonce).toString();
      header = new StringBuffer().append(header).append(xorChars3("")).append(nonceCount).toString();
    }
    if (qop) {
      header = new StringBuffer().append(header).append(xorChars3("")).toString();
    }

    return new StringBuffer().append(header).append("").toString();
  }

  /**
   * Recomputes the expected response with includeMethod false, so ha2 is built from the URI alone,
   * and compares it with the value in the server's header. A null header, a missing value, a
   * mismatch or an unavailable algorithm each raise ProtocolException.
   */
  public void verifyAuthInfo(String header, String method, URL url) throws IOException {
    String file = url.getFile();
    char[] password = this.credentials.getPassword();
    String userName = this.credentials.getUserName();
    String cnonce = null; String serverNonce = null; int count = -1; String nonceCount = null;
    this.digestState.isAuthenticated();
    this.digestState.getOpaque();
    cnonce = DigestState.sessionIdOf(this.digestState);
    serverNonce = this.digestState.getNonce();
    this.digestState.getAlgorithm();
    count = this.digestState.getUseCount();

    // Checked before any hashing, so a null header never reaches computeDigest.
    if (header == null) throw new ProtocolException(xorChars3(""));

    if (count != -1) {
      nonceCount = Integer.toHexString(count).toUpperCase();
      int j = nonceCount.length();
      if (j < 8) nonceCount = new StringBuffer().append(NC_PADDING[j]).append(nonceCount).toString();
    }
    try
    {
      String expected = computeDigest(false, userName, password, this.realm, method, file, serverNonce, cnonce, nonceCount);

      HeaderParser parser = new HeaderParser(header);
      String received = parser.findValue(xorChars3(""));
      if (received == null)
        throw new ProtocolException(xorChars3(""));
      if (!(received.equals(expected))) {
        throw new ProtocolException(xorChars3(""));
      }

      // A non-empty next nonce is stored only after the response has matched.
      String nextNonce = parser.findValue(xorChars3(""));
      if ((nextNonce != null) && (!"".equals(nextNonce)))
        this.digestState.setNonce(nextNonce);
    } catch (NoSuchAlgorithmException e) {
      throw new ProtocolException(xorChars3(""));
    }
  }

  /**
   * ha1 and ha2 are each hashed to hex. They are then joined with the server nonce (and, when
   * isAuthenticated, with nonceCount and cnonce) and hashed once more. One MessageDigest serves
   * every pass because digest() resets it.
   */
  private String computeDigest(boolean includeMethod, String userName, char[] password, String realm, String method, String uri, String serverNonce, String cnonce, String nonceCount)
    throws NoSuchAlgorithmException
  {
    String algorithm = this.digestState.getAlgorithm();
    // When the algorithm matches the session literal in any case, getInstance gets a fixed literal
    // name instead of the algorithm string.
    boolean sessionAlgorithm = algorithm.equalsIgnoreCase(xorChars3(""));

    MessageDigest digest = MessageDigest.getInstance(sessionAlgorithm ? xorChars3("") : algorithm);

    String data = null;
    String ha1 = null; String ha2 = null;
    if (sessionAlgorithm) {
      // The session key is computed once and then reused.
      if ((ha1 = this.digestState.getSessionKey()) == null) {
        data = new StringBuffer().append(userName).append("").append(realm).append("").toString();
        ha1 = hexDigest(data, password, digest);

        // The second pass hashes the first hex result together with serverNonce and cnonce, with
        // no password.
        ha1 = hexDigest(new StringBuffer().append(ha1).append("").append(serverNonce).append("").append(cnonce).toString(), (char[])null, digest);

        this.digestState.setSessionKey(ha1);
      }

    }
    else
    {
      // In the non-session form, the user and realm text is hashed with the password bytes
      // appended inside hexDigest.
      ha1 = new StringBuffer().append(userName).append("").append(realm).append("").toString();
      ha1 = hexDigest(ha1, password, digest);
    }

    // includeMethod is false only when called from verifyAuthInfo.
    if (includeMethod)
      ha2 = new StringBuffer().append(method).append("").append(uri).toString();
    else {
      ha2 = new StringBuffer().append("").append(uri).toString();
    }
    ha2 = hexDigest(ha2, (char[])null, digest);

    // The choice of form follows the state's isAuthenticated flag, the same flag buildAuthHeader
    // uses to add the qop marker.
    if (this.digestState.isAuthenticated()) {
      data = new StringBuffer().append(ha1).append("").append(serverNonce).append("").append(nonceCount).append("").append(cnonce).append(xorChars3("")).append(ha2).toString();
    }
    else
    {
      data = new StringBuffer().append(ha1).append("").append(serverNonce).append("").append(ha2).toString();
    }

    return hexDigest(data, (char[])null, digest);
  }

  /**
   * Feeds the text and then the optional password into the digest. The temporary byte copy of the
   * password is zeroed afterwards, but the caller's char array is left as it is.
   */
  private String hexDigest(String text, char[] password, MessageDigest digest) {
    try {
      // If the named encoding is rejected, the platform default is used.
      digest.update(text.getBytes(xorChars3("")));
    } catch (Exception e) {
      digest.update(text.getBytes());
    }

    if (password != null) {
      byte[] passwordBytes = new byte[password.length];
      for (int i = 0; i < password.length; i++)
        passwordBytes[i] = (byte)password[i];
      digest.update(passwordBytes);

      Arrays.fill(passwordBytes, (byte)0);
    }
    byte[] hash = digest.digest();
    StringBuffer buffer = new StringBuffer(hash.length * 2);
    // Writes each byte as its high nibble then its low nibble; for example, 0x3F gives "3f", so a
    // 16-byte hash gives 32 characters. The & 0xF keeps only the nibble even when the byte is
    // negative.
    for (int j = 0; j < hash.length; j++) {
      int k = hash[j] >>> 4 & 0xF;
      buffer.append(HEX_DIGITS[k]);
      k = hash[j] & 0xF;
      buffer.append(HEX_DIGITS[k]);
    }

    return buffer.toString();
  }

  // Decodes an obfuscated string literal.
  static private String xorChars3(String s)
  {
    char[] chars = s.toCharArray();
    // Uses the same five-position XOR cycle as the other helpers, with its own values.
    for (int i = 0; i < chars.length; i++)
      switch (i % 5) { case 0:
        chars[i] = (char)(chars[i] ^ 0x3);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x2D);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x69);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 0x2C);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x69);
      }
    return new String(chars);
  }
}
