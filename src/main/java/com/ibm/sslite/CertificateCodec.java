package com.ibm.sslite;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class CertificateCodec {
   static final byte[] keyTypePrefix1;
   static final byte[] keyTypePrefix2;
   static final byte[] algorithmBytes;
   private static byte[] base64Alphabet;
   static final String[] attributeNames;
   private static final byte[] defaultBytes;
   private static int[] headerPattern;

   /**
    * Wraps the encoded body between {@code bodyStart} and {@code bodyEnd} in a
    * SEQUENCE, signs it with the given key, appends the signature algorithm
    * identifier and the signature BIT STRING, wraps everything in an outer
    * SEQUENCE and returns it as an exactly sized array.
    */
   static final byte[] signAndPack(byte[] der, int bodyStart, int bodyEnd, Certificate2 certificate) {
      bodyStart = SsliteCrypto.writeDerLength(der, bodyStart, 48, bodyEnd - bodyStart, (byte[])null);
      byte[] sig = certificate.generateSignature(der, bodyStart, bodyEnd - bodyStart, 5);
      int startPos = der.length - sig.length;
      System.arraycopy(sig, 0, der, startPos, sig.length);
      --startPos;
      startPos = SsliteCrypto.writeDerLength(der, startPos, 3, der.length - startPos, (byte[])null);
      if (certificate.keyType == 1) {
         startPos = SsliteCrypto.writeDerLength(der, startPos, 48, 13, keyTypePrefix1);
      } else {
         startPos = SsliteCrypto.writeDerLength(der, startPos, 48, 11, keyTypePrefix2);
      }

      System.arraycopy(der, startPos, der, bodyEnd, der.length - startPos);
      int endPos = bodyEnd + (der.length - startPos);
      startPos = SsliteCrypto.writeDerLength(der, bodyStart, 48, endPos - bodyStart, (byte[])null);
      byte[] buf = new byte[endPos - startPos];
      System.arraycopy(der, startPos, buf, 0, buf.length);
      return buf;
   }

   /**
    * Writes a DER INTEGER holding {@code value} backwards so that it ends
    * at {@code end}, and returns its start offset.
    */
   static final int writeIntegerBackward(int value, byte[] abyte, int end) {
      int n = end;
      int sign = value < 0 ? -1 : 0;

      do {
         --n;
         abyte[n] = (byte)value;
         value >>= 8;
      } while(value != sign);

      if ((abyte[n] ^ sign) < 0) {
         --n;
         abyte[n] = (byte)sign;
      }

      abyte[n - 1] = (byte)(end - n);
      n = n - 2;
      abyte[n] = 2;
      return n;
   }

   /**
    * Builds and signs an X.509 certificate for the key of {@code subject}.
    * When {@code issuerCert} is null the certificate is self-signed;
    * otherwise the issuer's name and key are used.
    *
    * @param dates       {@code [0]} = notBefore, {@code [1]} = notAfter
    * @param serialBytes big-endian serial number, or {@code null} to derive
    *                    one from the current time
    * @param extensions  encoded extensions, or {@code null}; when present the
    *                    certificate is marked as version 3
    */
   public static final Certificate2 createCertificate(
         Certificate2 subject,
         Certificate2 issuerCert,
         byte[] subjectName,
         byte[] serialBytes,
         Date[] dates,
         byte[] extensions,
         String label)
         throws StoreException {
      int state;
      if ((state = subject.state) != 5 && (state != 6 || issuerCert == null)
            || issuerCert != null && issuerCert.state != 2) {
         throw new StoreException(1);
      } else {
         if (issuerCert == null) {
            issuerCert = subject;
         }

         byte[] buf = new byte[4096];
         int pos = 3072;
         int p;
         if (extensions != null) {
            p = pos;
            System.arraycopy(extensions, 0, buf, pos -= extensions.length, extensions.length);
            pos = SsliteCrypto.writeDerLength(buf, pos, 48, p - pos, (byte[])null);
            pos = SsliteCrypto.writeDerLength(buf, pos, 163, p - pos, (byte[])null);
         }

         byte[] keyData;
         System.arraycopy(keyData = subject.getEncoded(), 0, buf, pos -= keyData.length, keyData.length);
         System.arraycopy(subjectName, 0, buf, pos -= subjectName.length, subjectName.length);
         p = pos;
         Date notBefore = dates[0];
         Date notAfter = dates[1];
         pos = Certificate2.writeDate(notBefore, 0, buf, Certificate2.writeDate(notAfter, 0, buf, pos));
         pos = SsliteCrypto.writeDerLength(buf, pos, 48, p - pos, (byte[])null);
         byte[] issuerName = subjectName;
         if (issuerCert != subject) {
            issuerName = issuerCert.getSignedSlice().toBytes();
         }

         System.arraycopy(issuerName, 0, buf, pos -= issuerName.length, issuerName.length);
         if (issuerCert.keyType == 1) {
            pos = SsliteCrypto.writeDerLength(buf, pos, 48, 13, keyTypePrefix1);
         } else {
            pos = SsliteCrypto.writeDerLength(buf, pos, 48, 11, keyTypePrefix2);
         }

         if (serialBytes == null) {
            int time = (int)System.currentTimeMillis();
            serialBytes = new byte[4];
            int offset = 0;
            int shift = 4;

            do {
               --shift;
               serialBytes[offset++] = (byte)(time >>> 8 * shift);
            } while (shift > 0);
         }

         int ps;
         for (ps = 0; serialBytes[ps] == 0 && ps < serialBytes.length - 1; ++ps) {
         }

         System.arraycopy(serialBytes, ps, buf, pos -= serialBytes.length - ps, serialBytes.length - ps);
         pos = SsliteCrypto.writeDerLength(buf, pos, 2, serialBytes.length - ps, (byte[])null);
         if (extensions != null) {
            pos = writeIntegerBackward(2, buf, pos);
            pos = SsliteCrypto.writeDerLength(buf, pos, 160, 3, (byte[])null);
         }

         keyData = signAndPack(buf, pos, 3072, issuerCert);
         Certificate2 newCert = new Certificate2(keyData, label);
         if (issuerCert.state == 2) {
            newCert.issuer = issuerCert;
         }

         return newCert;
      }
   }

   /**
    * Builds and signs a SEQUENCE of INTEGER 0, {@code encryptedKey}, the
    * key's encoding and {@code wrappedKey} under a [0] tag.
    */
   public static final byte[] buildKeyBlob(Certificate2 key, byte[] encryptedKey, byte[] wrappedKey) {
      if (key.state != 5) {
         throw new StoreException(1);
      } else {
         byte[] abyte = new byte[4096];
         int i = 3072;
         i = SsliteCrypto.writeDerLength(abyte, 3072, 160, -1, wrappedKey);
         byte[] keyData;
         System.arraycopy(keyData = key.getEncoded(), 0, abyte, i - keyData.length, keyData.length);
         i -= keyData.length;
         System.arraycopy(encryptedKey, 0, abyte, i - encryptedKey.length, encryptedKey.length);
         i -= encryptedKey.length;
         // INTEGER of length 1 whose value byte stays zero
         i -= 2;
         abyte[i] = 1;
         abyte[--i] = 2;
         return signAndPack(abyte, i, 3072, key);
      }
   }

   /**
    * Parses a signed entry given as Base64 text, PEM or DER bytes and
    * verifies its signature. Returns the name bytes (or null), the parsed
    * {@link Certificate2} and the attribute bytes (or null).
    */
   public static final Object[] parseSignedEntry(Object data) throws StoreException {
      int[] offset = new int[1];
      Object[] result = new Object[3];
      byte[] buf;
      if (data instanceof String) {
         try {
            buf = decodeBase64((String)data);
         } catch (Exception e) {
            try {
               byte[] bytes;
               try {
                  bytes = ((String)data).getBytes(decodeText(""));
               } catch (UnsupportedEncodingException e2) {
                  bytes = ((String)data).getBytes();
               }

               buf = decodePem(bytes, 0, null);
            } catch (Throwable t) {
               buf = null;
            }
         }
      } else if (data instanceof byte[]) {
         buf = (byte[])data;
         boolean isDer = false;

         try {
            SsliteCrypto.readDerLength(buf, 0, offset);
            isDer = offset[0] == buf.length;
         } catch (Exception e) {
         }

         if (!isDer) {
            try {
               String text;
               try {
                  text = new String((byte[])data, decodeText(""));
               } catch (UnsupportedEncodingException e) {
                  text = new String((byte[])data);
               }

               buf = decodeBase64(text);
            } catch (Throwable t) {
               try {
                  buf = decodePem((byte[])data, 0, null);
               } catch (Exception e) {
                  buf = null;
               }
            }
         }
      } else {
         buf = null;
      }

      if (buf == null) {
         throw new StoreException(2);
      }

      try {
         int tbsStart = SsliteCrypto.readDerLength(buf, 0, offset);
         int tbsContent = SsliteCrypto.readDerLength(buf, tbsStart, offset);
         int tbsLength = offset[0] - tbsStart;
         int keyStart;
         int keyEnd;
         byte[] attributes;
         if (buf[tbsContent] == 2) {
            SsliteCrypto.readDerLength(buf, tbsContent, offset);
            int nameStart = offset[0];
            SsliteCrypto.readDerLength(buf, nameStart, offset);
            byte[] name = new byte[offset[0] - nameStart];
            System.arraycopy(buf, nameStart, name, 0, name.length);
            result[0] = name;
            SsliteCrypto.readDerLength(buf, keyStart = offset[0], offset);
            int attrStart = SsliteCrypto.readDerLength(buf, keyEnd = offset[0], offset);
            attributes = new byte[offset[0] - attrStart];
            System.arraycopy(buf, attrStart, attributes, 0, attributes.length);
         } else {
            if (buf[tbsContent] != 48) {
               throw new StoreException(2);
            }

            keyStart = tbsContent;
            SsliteCrypto.readDerLength(buf, tbsContent, offset);
            int attrStart = SsliteCrypto.readDerLength(buf, keyEnd = offset[0], offset);
            attributes = new byte[offset[0] - attrStart];
            System.arraycopy(buf, attrStart, attributes, 0, attributes.length);
         }

         if (attributes.length > 0) {
            result[2] = attributes;
         }

         byte[] certBytes = new byte[keyEnd - keyStart];
         System.arraycopy(buf, keyStart, certBytes, 0, certBytes.length);
         Certificate2 newCert = new Certificate2(certBytes, (String)null);
         int algStart = SsliteCrypto.readDerLength(buf, offset[0], offset);
         int sigPos = offset[0];
         int hash = Certificate2.hashSlice(buf, algStart, offset);
         int mode;
         if (hash == -863830300) {
            mode = 2;
         } else if (hash == -863830298) {
            mode = 4;
         } else {
            mode = 5;
         }

         // skip the unused-bits byte of the signature BIT STRING
         int sigStart = SsliteCrypto.readDerLength(buf, sigPos, offset) + 1;
         if (!newCert.verifySignature(buf, tbsStart, tbsLength, mode, buf, sigStart, offset[0] - sigStart)) {
            throw new StoreException(3);
         }

         result[1] = newCert;
         return result;
      } catch (StoreException e) {
         throw e;
      } catch (Exception ignored) {
         throw new StoreException(2);
      }
   }

   /**
    * Builds and signs a SEQUENCE of the key's encoded parts and an
    * IA5String holding {@code extra} (empty when absent).
    */
   public static final byte[] wrapKeyInfo(Certificate2 cert, byte[] extra) {
      if (cert.state != 5 && cert.state != 2) {
         throw new StoreException(1);
      } else {
         byte[] abyte = new byte[1024];
         int pos = 512;
         if (extra != null && extra.length != 0) {
            pos = SsliteCrypto.writeDerLength(abyte, pos, 22, extra.length, extra);
         } else {
            pos -= 2;
            abyte[pos] = 22;
         }

         byte[] keyBytes;
         System.arraycopy(keyBytes = SsliteCrypto.encodePrivateKey(cert.keyParts), 0, abyte, pos -= keyBytes.length, keyBytes.length);
         return signAndPack(abyte, pos, 512, cert);
      }
   }

   /**
    * Encodes data to a Base64 string (standard alphabet, no line breaks).
    */
   public static final String encodeBase64(byte[] b) {
      int n = b.length;
      StringBuffer sb = new StringBuffer((n + 2) / 3 * 4);
      byte[] alphabet = base64Alphabet;
      int i = 0;
      int bits = 0;

      for (int j = 0; j < n; ++j) {
         i = (i << 8) + (b[j] & 255);
         bits += 8;

         while (bits >= 6) {
            sb.append((char)alphabet[i >>> (bits -= 6) & 63]);
         }
      }

      if (bits == 2) {
         sb.append((char)alphabet[(i & 3) << 4]);
         sb.append(decodeText(""));
      } else if (bits == 4) {
         sb.append((char)alphabet[(i & 15) << 2]);
         sb.append('=');
      }

      return sb.toString();
   }

   /**
    * Decodes Base64 text to a byte array. Accepts padding ("=")
    * characters.
    */
   public static byte[] decodeBase64(String s) throws IllegalArgumentException {
      int len = s.length();
      if (len % 4 != 0) {
         throw new IllegalArgumentException(decodeText("") + len + decodeText(""));
      } else if (len == 0) {
         return new byte[0];
      } else {
         int padCount = 0;

         while (s.charAt(len - padCount - 1) == '=' && ++padCount < 2) {
         }

         byte[] decoded = new byte[len / 4 * 3 - padCount];
         int n = len - padCount;
         int j = 0;
         int pos = 0;
         int i = 0;
         int accum = 0;

         while (true) {
            while (i < n) {
               int c = s.charAt(i++);
               if (c >= 65 && c <= 90) {
                  c -= 65;
               } else if (c >= 97 && c <= 122) {
                  c -= 71;
               } else if (c >= 48 && c <= 57) {
                  c += 4;
               } else if (c == 43) {
                  c = 62;
               } else {
                  if (c != 47) {
                     throw new IllegalArgumentException(decodeText("") + s.charAt(i - 1));
                  }

                  c = 63;
               }

               accum = (accum << 6) + c;
               switch (j++ % 4) {
               case 1:
                  decoded[pos++] = (byte)((accum & 4080) >>> 4);
                  break;
               case 2:
                  decoded[pos++] = (byte)((accum & 1020) >>> 2);
                  break;
               case 3:
                  decoded[pos++] = (byte)(accum & 255);
               }
            }

            return decoded;
         }
      }
   }

   /**
    * Formats a DER-encoded X.500 name as text, with the RDNs in reverse
    * order.
    */
   public static String formatName(Object nameData, int offset) throws IllegalArgumentException {
      int[] offsetArr = new int[1];
      StringBuffer sb = new StringBuffer();
      byte[] buf;
      if (nameData instanceof ByteSlice) {
         buf = ((ByteSlice)nameData).data;
         offset = ((ByteSlice)nameData).start;
      } else {
         buf = (byte[])nameData;
      }

      int n = SsliteCrypto.readDerLength(buf, offset, offsetArr);
      int nameEnd = offsetArr[0];
      String rdnName = "";
      int rdnIdx = 0;

      while (n < nameEnd) {
         if (rdnIdx != 0) {
            rdnName = decodeText("") + sb.toString() + rdnName;
            sb.setLength(0);
         }

         n = SsliteCrypto.readDerLength(buf, n, offsetArr);
         int rdnEnd = offsetArr[0];
         int avIdx = 0;

         while (n < rdnEnd) {
            if (avIdx != 0) {
               sb.append(decodeText(""));
            }

            if (buf[n] != 48) {
               break;
            }

            n = SsliteCrypto.readDerLength(buf, n, offsetArr);
            if (buf[n] != 6) {
               break;
            }

            int oidStart = SsliteCrypto.readDerLength(buf, n, offsetArr);
            int oidLen;
            String key;
            if ((oidLen = offsetArr[0] - oidStart) == 3 && buf[oidStart] == 85 && buf[oidStart + 1] == 4
                  && (oidLen = buf[oidStart + 2]) >= 3 && oidLen <= 17
                  && (key = attributeNames[oidLen - 3]) != null) {
               sb.append(key);
               oidLen = -1;
            }

            if (oidLen == 9) {
               byte[] expected = algorithmBytes;
               int e = 2;
               int p = oidStart;
               int remaining = 9;

               while (--remaining >= 0 && expected[e++] == buf[p++]) {
               }

               if (remaining < 0) {
                  sb.append(decodeText(""));
                  oidLen = -1;
               }
            }

            if (oidLen >= 0) {
               byte first = buf[oidStart];
               sb.append(decodeText(""));
               sb.append(first / 40);
               sb.append('.');
               sb.append(first % 40);
               int value = 0;

               while (++oidStart < offsetArr[0]) {
                  value = (value << 7) + (buf[oidStart] & 127);
                  if (buf[oidStart] >= 0) {
                     sb.append('.');
                     sb.append(value);
                     value = 0;
                  }
               }
            }

            sb.append('=');
            Certificate2.decodeString(1, sb, buf, offsetArr[0], offsetArr);
            n = offsetArr[0];
            avIdx = 1;
         }

         rdnIdx = 1;
      }

      if (n < nameEnd) {
         throw new IllegalArgumentException(decodeText(""));
      } else {
         return sb.toString() + rdnName;
      }
   }

   /**
    * Parses a textual distinguished name into a DER-encoded name; the RDNs
    * are stored in reverse order of the text.
    */
   public static byte[] parseAsn1Text(String s) {
      int[] offset = new int[1];
      byte[] buf = new byte[s.length() * 2 + 100];
      int off = parseTextEntry(buf, s, 0, offset);
      int setStart = SsliteCrypto.writeDerLength(buf, off, 49, offset[0] - off, (byte[])null);
      int seqStart = SsliteCrypto.writeDerLength(buf, setStart, 48, buf.length - setStart, (byte[])null);
      byte[] result = new byte[buf.length - seqStart];
      int resultPos = result.length;
      System.arraycopy(buf, seqStart, result, 0, setStart - seqStart);

      for (off = setStart; off < buf.length; off = offset[0]) {
         SsliteCrypto.readDerLength(buf, off, offset);
         int len = offset[0] - off;
         resultPos -= len;
         System.arraycopy(buf, off, result, resultPos, len);
      }

      return result;
   }

   public static final int hexDigitValue(int c) {
      if (c < 48 || c > 57) {
         if (c >= 97 && c <= 122) {
            return c - 97 + 10;
         } else {
            return c >= 65 && c <= 90 ? c - 65 + 10 : -1;
         }
      } else {
         return c - 48;
      }
   }

   private static final int skipWhitespace(String s, int i) {
      int len = s.length();

      while (i < len) {
         int c = s.charAt(i);
         if (c != 32 && c != 10 && c != 13) {
            break;
         }

         ++i;
      }

      return i;
   }

   /**
    * Parses one attribute (key=value) and, recursively, the rest of the
    * text; the encoding is written backwards into {@code buf} and its start
    * offset is returned.
    */
   private static final int parseTextEntry(byte[] buf, String s, int i, int[] offset) {
      int len = s.length();
      int valueCount = 0;
      boolean isKeyword = false;
      if ((i = skipWhitespace(s, i)) >= len) {
         return offset[0];
      }

      parse: {
         int keyStart;
         int keyEnd;
         if ((s.indexOf('.', i) & 0x7fffffff) < s.indexOf('=', i)) {
            // dotted numeric OID as key, with an optional prefix
            if (decodeText("").regionMatches(true, 0, s, i, 4)) {
               i += 4;
            }

            keyStart = i--;

            do {
               ++i;
               int digitsStart = i;
               char c;
               while (i < len && (c = s.charAt(i)) >= '0' && c <= '9') {
                  ++i;
               }

               if (digitsStart == i) {
                  break parse;
               }
            } while (i < len && s.charAt(i) == '.');

            keyEnd = i;
         } else {
            int lastNonSpace = i;
            keyStart = i;

            char c;
            while (i < len && ((c = s.charAt(i)) >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == ' ')) {
               ++i;
               if (c != ' ' && c != '\t') {
                  lastNonSpace = i;
               }
            }

            keyEnd = lastNonSpace;
            if (lastNonSpace == keyStart) {
               break parse;
            }

            isKeyword = true;
         }

         int pos;
         if ((pos = skipWhitespace(s, i)) < len && s.charAt(pos) == '=') {
            ++pos;
            if ((pos = skipWhitespace(s, pos)) < len) {
               char kind;
               int valueStart;
               int valueEnd;
               if ((kind = s.charAt(pos)) == '#') {
                  ++pos;
                  valueStart = pos;

                  while (pos < len && hexDigitValue(s.charAt(pos)) >= 0) {
                     ++pos;
                  }

                  valueEnd = pos;
                  if (pos == valueStart || (valueEnd - valueStart & 1) != 0) {
                     break parse;
                  }
               } else {
                  if (kind == '"') {
                     ++pos;
                  }

                  int lastNonSpace = pos;
                  valueStart = pos;
                  valueCount = 0;
                  int charWidth = 1;

                  char ch;
                  while (pos < len && ((ch = s.charAt(pos)) != kind && kind == '"' || kind != '"'
                        && ch != ',' && ch != ';' && ch != '+' && ch != '\r' && ch != '\n')) {
                     if (ch == '\\') {
                        if (++pos >= len) {
                           break parse;
                        }

                        if (hexDigitValue(ch = s.charAt(pos)) >= 0) {
                           char low;
                           if (++pos >= len || (low = (char)hexDigitValue(s.charAt(pos))) < '\0') {
                              break parse;
                           }

                           ch = (char)(low | hexDigitValue(s.charAt(pos - 1)) << 4);
                        }
                     }

                     // characters outside this set are stored as two-byte characters
                     if (ch < ' ' || ch > '~'
                           || (ch & 0x1f) == 32 && (0x83fffb81 & 1 << ch - 32) == 0
                           || (ch & 0x3f) == 64 && (0x7fffffe & 1 << (ch & 0x5f) - 64) == 0) {
                        charWidth = 2;
                     }

                     ++pos;
                     ++valueCount;
                     if (ch != ' ' && ch != '\t') {
                        lastNonSpace = pos;
                     }
                  }

                  if (lastNonSpace < pos) {
                     valueCount -= pos - lastNonSpace;
                  }

                  valueEnd = lastNonSpace;
                  if (kind == '"') {
                     if (pos >= len) {
                        break parse;
                     }

                     ++pos;
                  }

                  kind = (char)charWidth;
               }

               int next;
               if ((pos = skipWhitespace(s, pos)) < len) {
                  char sep;
                  if ((sep = s.charAt(pos)) != ',' && sep != ';' && sep != '+') {
                     break parse;
                  }

                  next = parseTextEntry(buf, s, pos + 1, offset);
                  if (sep != '+') {
                     if (offset[0] - next == 0) {
                        break parse;
                     }

                     next = offset[0] = SsliteCrypto.writeDerLength(buf, next, 49, offset[0] - next, (byte[])null);
                  }
               } else {
                  next = offset[0] = buf.length;
               }

               int attrEnd = next;
               int valuePos;
               if (kind == '#') {
                  int out = valuePos = next - (valueEnd - valueStart) / 2;
                  int acc = 1;

                  while (valueStart < valueEnd) {
                     char hex;
                     if ((acc = (acc << 4) + ((hex = s.charAt(valueStart++)) <= '9' ? hex - 48
                           : hex <= 'Z' ? hex - 55 : hex - 87)) > 255) {
                        buf[out++] = (byte)acc;
                        acc = 1;
                     }
                  }
               } else {
                  int valueTlv;
                  int out = valueTlv = next - kind * valueCount;

                  while (valueStart < valueEnd) {
                     char ch;
                     if ((ch = s.charAt(valueStart++)) == '\\' && hexDigitValue(ch = s.charAt(valueStart++)) >= 0) {
                        ch = (char)((hexDigitValue(ch) << 4) + hexDigitValue(s.charAt(valueStart++)));
                     }

                     if (kind == '\u0002') {
                        buf[out++] = (byte)(ch >>> 8);
                     }

                     buf[out++] = (byte)ch;
                  }

                  valuePos = SsliteCrypto.writeDerLength(buf, valueTlv, kind == '\u0001' ? 19 : 30, out - valueTlv, (byte[])null);
               }

               int entryStart;
               if (isKeyword) {
                  int hash = 0;

                  while (keyStart < keyEnd) {
                     char c;
                     if ((c = s.charAt(keyStart++)) >= 'A' && c <= 'Z') {
                        c += 32;
                     }

                     hash = hash * 31 + c;
                  }

                  byte[] prefix = defaultBytes;
                  int attrType = -1;
                  if (hash == 3179) {
                     attrType = 3;
                  } else if (hash == 3675) {
                     attrType = 4;
                  } else if (hash == -905839116) {
                     attrType = 5;
                  } else if (hash == 99) {
                     attrType = 6;
                  } else if (hash == 108) {
                     attrType = 7;
                  } else if (hash == 3681) {
                     attrType = 8;
                  } else if (hash == -891990013) {
                     attrType = 9;
                  } else if (hash == 111) {
                     attrType = 10;
                  } else if (hash == 3558) {
                     attrType = 11;
                  } else if (hash == 110371416) {
                     attrType = 12;
                  } else if (hash == 120609) {
                     attrType = 17;
                  } else {
                     if (hash != 96619420) {
                        break parse;
                     }

                     prefix = algorithmBytes;
                     buf[valuePos] = 22;
                  }

                  if (attrType >= 0) {
                     --valuePos;
                     buf[valuePos] = (byte)attrType;
                  }

                  int prefixLen = prefix.length;
                  System.arraycopy(prefix, 0, buf, entryStart = valuePos - prefixLen, prefixLen);
               } else {
                  int oidEnd = valuePos;

                  while (true) {
                     int arc = 0;
                     int scale = 1;

                     char c;
                     while (--keyEnd >= keyStart && (c = s.charAt(keyEnd)) != '.') {
                        arc += scale * (c - 48);
                        scale *= 10;
                     }

                     if (keyEnd < keyStart) {
                        // the first two arcs share one byte
                        buf[valuePos] += arc * 40;
                        entryStart = SsliteCrypto.writeDerLength(buf, valuePos, 6, oidEnd - valuePos, (byte[])null);
                        break;
                     }

                     --valuePos;
                     buf[valuePos] = (byte)(arc & 0x7f);

                     while ((arc >>>= 7) > 0) {
                        --valuePos;
                        buf[valuePos] = (byte)(arc & 0x7f | 0x80);
                     }
                  }
               }

               return SsliteCrypto.writeDerLength(buf, entryStart, 48, attrEnd - entryStart, (byte[])null);
            }
         }
      }

      throw new IllegalArgumentException(decodeText(""));
   }

   private static int readTagLength(byte[] buf, int offset, int[] offsetRef, int idx) {
      int n = buf[offset++];
      if (n < 0) {
         int numOctets = n & 127;

         for (n = 0; numOctets-- > 0; n = (n << 8) | (buf[offset++] & 255)) {
         }
      }

      offsetRef[idx] = offset;
      return offset + n;
   }

   private static int matchSequence(byte[] buf, int offset, int[] seq, int from, int to) {
      while ((from < to)) {
         if ((buf[offset] & 255) != (seq[from] & 255)) {
            // values of 256 and above mark optional elements
            if (seq[from] < 256) {
               return -1;
            }

            seq[from++] = -1;
         } else {
             offset = readTagLength(buf, offset + 1, seq, from);
             from++;
         }

      }

      return offset;
   }

   private static int matchHeader(byte[] buf, int offset, boolean searchMode) {
      int[] seqPos = new int[headerPattern.length];
      int nextOffset = readTagLength(buf, offset, seqPos, 0);
      offset = seqPos[0];
      System.arraycopy(headerPattern, 0, seqPos, 0, seqPos.length);
      if (nextOffset != matchSequence(buf, offset, seqPos, 0, 3) || buf[seqPos[1]] != 6) {
         return -1;
      } else {
         offset = seqPos[0];
         if (searchMode) {
            if (matchSequence(buf, seqPos[0], seqPos, 3, 10) < 0) {
               return -1;
            }

            offset = seqPos[3];
            if (offset != -1 && buf[offset] != 2) {
               return -1;
            }

            if (buf[seqPos[5]] != 6) {
               return -1;
            }

            offset = buf[seqPos[7]];
            if (offset != 23 && offset != 24) {
               return -1;
            }

            if (matchSequence(buf, seqPos[9], seqPos, 10, 12) < 0) {
               return -1;
            }

            offset = seqPos[10];
            if (buf[offset] != 6) {
               return -1;
            }
         }

         return nextOffset;
      }
   }

   /**
    * Formats encoded data as a PEM string.
    */
   public static String toPemArmor(byte[] data, String sec) {
      StringBuffer sb = new StringBuffer();
      String b64 = encodeBase64(data);
      sb.append(decodeText(""));
      sb.append(sec);
      sb.append(decodeText(""));
      int len = b64.length();

      for (int i = 0; i < len; i += 64) {
         int end = Math.min(i + 64, len);

         for (int j = i; j < end; ++j) {
            sb.append(b64.charAt(j));
         }

         sb.append(decodeText(""));
      }

      sb.append(decodeText(""));
      sb.append(sec);
      sb.append(decodeText(""));
      return sb.toString();
   }

   /**
    * Decodes the first PEM block found at or after {@code start}. When
    * {@code outArr} is given, the offset after the block is stored in it.
    * Returns null when no block can be decoded.
    */
   public static final byte[] decodePem(byte[] buf, int start, int[] outArr) {
      try {
         int marker = SsliteCrypto.readUnsignedBE(buf, start, 4);
         start += 4;

         // slide a four-byte window over the data until the armor header is found
         while (marker != 757935405
               || SsliteCrypto.readUnsignedBE(buf, start, 4) != 759317831
               || SsliteCrypto.readUnsignedBE(buf, start + 4, 3) != 4804128) {
            marker = (marker << 8) + (buf[start++] & 0xff);
         }

         start += 13;

         while (buf[start++] != 10) {
         }

         StringBuffer sb = new StringBuffer(buf.length - start);

         byte c;
         while ((c = buf[start++]) != 10
               || SsliteCrypto.readUnsignedBE(buf, start, 4) != 757935405
               || SsliteCrypto.readUnsignedBE(buf, start + 4, 4) != 759516740
               || SsliteCrypto.readUnsignedBE(buf, start + 8, 1) != 32) {
            if (c != 32 && c != 13 && c != 10) {
               sb.append((char)c);
            }
         }

         if (outArr != null) {
            outArr[0] = start + 16;
         }

         return decodeBase64(sb.toString());
      } catch (Exception ignored) {
         return null;
      }
   }

   /**
    * Scans a byte array for embedded certificate data in DER or PEM
    * format, parses all entries found, and returns them as an array.
    */
   static Object[] scanObjects(byte[] buf) {
      Object[] result = new Object[8];
      int[] dataStart = new int[1];
      int n = 0;

      byte[] buf2;
      do {
         int i = dataStart[0];
         buf2 = decodePem(buf, i, dataStart);
         if (buf2 == null && i > 0) {
            break;
         }

         if (buf2 == null) {
            buf2 = buf;
         }

         i = 0;
         int bound = buf2.length;

         while (i < bound) {
            try {
               if (buf2[i] == 48) {
                  boolean isCert = true;
                  int j;
                  if ((j = matchHeader(buf2, i + 1, true)) <= 0) {
                     isCert = false;
                     j = matchHeader(buf2, i + 1, false);
                  }

                  if (j > 0) {
                     byte[] der;
                     if (i == 0 && j == buf2.length) {
                        der = buf2;
                     } else {
                        der = new byte[j - i];
                        System.arraycopy(buf2, i, der, 0, j - i);
                     }

                     if (n >= result.length) {
                        Object[] newResult = new Object[n + 32];
                        System.arraycopy(result, 0, newResult, 0, n);
                        result = newResult;
                     }

                     try {
                        result[n++] = isCert ? new Certificate2(der, (String)null) : new CertEntry(der);
                        i = j;
                        continue;
                     } catch (Exception ignored) {
                     }
                  }
               }
            } catch (Exception ignored) {
            }

            ++i;
         }
      } while (buf2 != buf);

      if (n == 0) {
         return null;
      } else {
         return result;
      }
   }

   /**
    * Parses DER or PEM data and returns an array of all parsed
    * certificates.
    */
   public static Certificate2[] parseCertificates(byte[] buf) {
      Object[] obj = scanObjects(buf);
      Certificate2[] result = null;
      if (obj != null) {
         // first pass counts, second pass fills
         for (int j = 0; j < 2; ++j) {
            int count = 0;

            for (int n = 0; n < obj.length; ++n) {
               if (obj[n] != null && obj[n] instanceof Certificate2) {
                  if (result != null) {
                     result[count] = (Certificate2)obj[n];
                  }

                  ++count;
               }
            }

            if (result == null) {
               result = new Certificate2[count];
            }
         }
      }

      if (result != null && result.length != 0) {
         return result;
      } else {
         return null;
      }
   }

   private static String decodeText(String s) {
      char[] buf = s.toCharArray();
      int len = buf.length;
      int i = 0;

      do {
         int x;
         switch (i % 5) {
         case 0:
            x = 26;
            break;
         case 1:
            x = 102;
            break;
         case 2:
            x = 81;
            break;
         case 3:
            x = 79;
            break;
         default:
            x = 16;
         }

         buf[i] = (char)(buf[i] ^ x);
         ++i;
      } while (i < len);

      return new String(buf);
   }

   static {
      // signature algorithm identifiers, chosen by the signing key's type
      keyTypePrefix1 = SsliteCrypto.unpackBytes(decodeText(""));
      keyTypePrefix2 = SsliteCrypto.unpackBytes(decodeText(""));
      algorithmBytes = SsliteCrypto.unpackBytes(decodeText(""));
      base64Alphabet = new byte[64];

      int i;
      for (i = 0; i < 26; ++i) {
         base64Alphabet[i] = (byte)(65 + i);
         base64Alphabet[26 + i] = (byte)(97 + i);
         if (i < 10) {
            base64Alphabet[52 + i] = (byte)(48 + i);
         }
      }

      base64Alphabet[62] = 43;
      base64Alphabet[63] = 47;

      attributeNames = new String[15];
      i = 0;

      for (int off = 0; off < decodeText("").length(); ++i) {
         int j;
         if (off < (j = decodeText("").indexOf('|', off))) {
            attributeNames[i] = decodeText("").substring(off, j);
         }

         off = j + 1;
      }

      defaultBytes = new byte[] {6, 3, 85, 4};
      i = 0;
      int len = decodeText("").length();
      headerPattern = new int[12];

      do {
         headerPattern[i] = decodeText("").charAt(i);
      } while (++i < len);
   }
}
