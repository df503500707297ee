/*
 * Implements HTTP Basic authentication. Each constructor builds a complete credential string once,
 * and the header methods later just return it. The PasswordAuthentication forms join the user part
 * and the password bytes, Base64-encode the result, prefix a literal and then overwrite the
 * temporary arrays. The String forms take a value that is already encoded. A request is authorized
 * by setting one header whose name depends on the scheme character, and because preemptive use is
 * allowed, addToCache stores each instance under two keys.
 */
package com.ibm.net.ssl.www.protocol.http;

import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;

class BasicAuthentication extends AuthenticationInfo
{
  static final char BASIC_TYPE = 'B';
  /**
   * The full header value (prefix plus Base64 text); it is never recomputed after construction.
   */
  String credentials;

  public BasicAuthentication(boolean plain, String host, int port, String realm, PasswordAuthentication authentication)
  {
    super(plain ? 'p' : 's', 'B', host, port, realm);

    String userPart = new StringBuffer().append(authentication.getUserName()).append("").toString();

    byte[] userBytes = null;
    // The encoding name comes from xorChars2. If getBytes rejects that name, the platform default
    // encoding is used instead.
    try { userBytes = userPart.getBytes(xorChars2("")); } catch (Exception e) { userBytes = userPart.getBytes(); }

    char[] password = authentication.getPassword();
    // Each password char is narrowed to its low byte.
    byte[] passwordBytes = new byte[password.length];
    for (int j = 0; j < password.length; j++)
      passwordBytes[j] = (byte)password[j];
    // The user bytes come first and the password bytes follow. For example, 5 user bytes and 3
    // password bytes give an 8-byte array with the password starting at index 5.
    byte[] combined = new byte[userBytes.length + passwordBytes.length];
    System.arraycopy(userBytes, 0, combined, 0, userBytes.length);
    System.arraycopy(passwordBytes, 0, combined, userBytes.length, passwordBytes.length);
    String encoded = Base64.getEncoder().encodeToString(combined);
    this.credentials = new StringBuffer().append(xorChars2("")).append(encoded).toString();

    // Wipe the plain-text password copies.
    Arrays.fill(password, ' ');
    Arrays.fill(passwordBytes, (byte)0);
    Arrays.fill(combined, (byte)0);
  }

  /**
   * Only the prefix is added; the given value is not encoded or checked.
   */
  public BasicAuthentication(boolean plain, String host, int port, String realm, String encodedCredentials)
  {
    super(plain ? 'p' : 's', 'B', host, port, realm);
    this.credentials = new StringBuffer().append(xorChars2("")).append(encodedCredentials).toString();
  }

  /**
   * Follows the same encoding steps as the host form, but the base constructor also records the
   * protocol, default port and directory path from the URL.
   */
  public BasicAuthentication(boolean plain, URL url, String realm, PasswordAuthentication authentication)
  {
    super(plain ? 'p' : 's', 'B', url, realm);

    String userPart = new StringBuffer().append(authentication.getUserName()).append("").toString();
    byte[] userBytes = null;
    try { userBytes = userPart.getBytes(xorChars2("")); } catch (Exception e) { userBytes = userPart.getBytes(); }

    char[] password = authentication.getPassword();
    byte[] passwordBytes = new byte[password.length];
    for (int i = 0; i < password.length; i++)
      passwordBytes[i] = (byte)password[i];
    byte[] combined = new byte[userBytes.length + passwordBytes.length];
    System.arraycopy(userBytes, 0, combined, 0, userBytes.length);
    System.arraycopy(passwordBytes, 0, combined, userBytes.length, passwordBytes.length);
    String encoded = Base64.getEncoder().encodeToString(combined);
    this.credentials = new StringBuffer().append(xorChars2("")).append(encoded).toString();

    // Wipe the plain-text password copies.
    Arrays.fill(password, ' ');
    Arrays.fill(passwordBytes, (byte)0);
    Arrays.fill(combined, (byte)0);
  }

  public BasicAuthentication(boolean plain, URL url, String realm, String encodedCredentials)
  {
    super(plain ? 'p' : 's', 'B', url, realm);
    this.credentials = new StringBuffer().append(xorChars2("")).append(encodedCredentials).toString();
  }

  /**
   * Returning true makes addToCache and removeFromCache also use the key without the realm.
   */
  boolean supportsPreemptiveAuthorization()
  {
    return true;
  }

  /**
   * The header name depends only on whether the scheme is the SSL character 's'.
   */
  String getAuthHeaderName() {
    return this.scheme == 's' ? xorChars2("") : xorChars2("");
  }

  /**
   * The parser is ignored. The stored credentials are set unchanged, and the call always reports
   * success.
   */
  boolean authorizeRequest(HttpRequest request, HeaderParser parser)
  {
    request.setHeaderInternal(getAuthHeaderName(), getAuthorizationValue(null, null));
    return true;
  }

  /**
   * The URL and method are ignored because the value does not vary per request.
   */
  String getAuthorizationValue(URL url, String method)
  {
    return this.credentials;
  }

  /**
   * No follow-up header is read, so the result is always false.
   */
  boolean processAuthInfo(String header)
  {
    return false;
  }

  /**
   * There is nothing to check for this type, so this method never throws.
   */
  void verifyAuthInfo(String header, String method, URL url)
  {
  }

  // Decodes an obfuscated string literal.
  static private String xorChars2(String s)
  {
    char[] chars = s.toCharArray();
    // Uses the same five-position XOR cycle as the base class helper, with different values.
    for (int i = 0; i < chars.length; i++)
      switch (i % 5) { case 0:
        chars[i] = (char)(chars[i] ^ 0x34);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x25);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x58);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 0x6A);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x24);
      }
    return new String(chars);
  }
}
