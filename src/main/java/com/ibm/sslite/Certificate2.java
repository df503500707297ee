package com.ibm.sslite;

import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Certificate2 {

  public static final int UNKNOWN_TAG            = 0;
  public static final int MODE_PADDED            = 2;
  public static final int PAD_LENGTH             = 5;
  public static final int HEADER_SIZE            = 6;

  public static final int MODE_TWO               = 2;
  public static final int BLOCK_FOUR             = 4;
  public static final int BLOCK_FIVE             = 5;
  public static final int FLAG_PSS               = 0x00010000;
  public static final int FLAG_RAW               = 0x01000000;
  public static final int MODE_ONE               = 1;
  public static final int MODE_NONE              = 0;

  static final int readDerLength(byte[] data, int offset, int[] lenBox)
  {
    return SsliteCrypto.readDerLength(data, offset, lenBox);
  }

  static final int writeHeader(byte[] buf, int off, int tag, int length, byte[] content)
  {
    return SsliteCrypto.writeDerLength(buf, off, tag, length, content);
  }

  // Identifies the algorithm by a hash of its OID and, for keys, reads the key components.
  private int parseAlgorithm(byte[] buf, int off, int[] lenBox, boolean oidRequired)
  {
    int tag = SsliteCrypto.readDerLength(buf, off, lenBox);
    if (buf[tag] == 0x06) {
      int savedLen = lenBox[0];
      int mode;

      switch (hashSlice(buf, tag, lenBox)) {
        case -863830301:
          mode = MODE_ONE;
          break;
        case -863830300:
          mode = MODE_TWO;
          break;
        case -863830298:
          mode = BLOCK_FOUR;
          break;
        case -863830297:
        case 598560482:
          mode = BLOCK_FIVE;
          break;
        case 598560465:
        case 1744466510:
          mode = MODE_NONE;
          break;
        case 598560466:
        case 598560480:
        case 1744466512:
          mode = 27;
          break;
        default:
          throw new StoreException(2);
      }

      if (oidRequired ^ (mode <= MODE_ONE)) {
        if (mode > MODE_ONE && mode != 27) {
          lenBox[0] = savedLen;
        } else {
          int dataPos = (mode == MODE_ONE) ? SsliteCrypto.readDerLength(buf, savedLen, lenBox) + 1 : lenBox[0];
          int comps = SsliteCrypto.readDerLength(buf, dataPos, lenBox);

          if (encoded[dataPos] == 0x30) {
            if (keyParts == null) {
              keyParts = new BigInteger[(mode == MODE_ONE) ? 2 : 4];
            }

            int index = 0;
            do
              comps = SsliteCrypto.readDerInteger(encoded, comps, keyParts, index, lenBox);
            while (++index < ((mode == MODE_ONE) ? 2 : 3));
          }

          if (keyParts != null) {
            if (mode == MODE_NONE) {
              SsliteCrypto.readDerInteger(encoded, SsliteCrypto.readDerLength(buf, comps, lenBox) + 1, keyParts, 3, lenBox);
            }

            sigSize = (keyParts[0].bitLength() + 7) / 8;
          }
        }

        return mode;
      }
    }
    throw new StoreException(2);
  }

  int totalLength()
  {
    if (chainLength == 0) {
      Certificate2 cert = this;
      do
        chainLength += 3 + cert.encoded.length;
      while (!(cert.issuer == cert || (cert = cert.issuer) == null));
    }

    return chainLength;
  }

  byte[] wrapBlock(byte[] buf, int off, int len, int type, int padded)
  {
    if (type == BLOCK_FOUR || type == BLOCK_FIVE || type == MODE_PADDED) {
      if (padded != 0) {
        padded = (type == BLOCK_FIVE) ? 15 : 18;
      }
      int bufLen = padded + ((type == BLOCK_FIVE) ? 20 : 16);
      byte[] digest = new byte[bufLen];
      // offset of the DigestInfo prefix in the shared prefix table
      int prefixOffset = 28;

      if (type == BLOCK_FOUR) {
        SsliteCrypto.md5Update((int[]) null, buf, off, len, digest, padded);
      } else if (type == MODE_PADDED) {
        SsliteCrypto.cbcMacUpdate((byte[]) null, buf, off, len, digest, padded);
      } else {
        SsliteCrypto.sha1Update((int[]) null, buf, off, len, digest, padded);
        prefixOffset = 46;
      }

      if (padded != 0) {
        System.arraycopy(SsliteCrypto.digestInfoPrefix, prefixOffset, digest, 0, padded);
        if (type == MODE_PADDED) {
          digest[13] = 0x02;
        }
      }

      return digest;
    }
    throw new StoreException(1);
  }

  Certificate2(BigInteger[] parts, BigInteger[] publicParts2, String certName)
  {
    keyParts = parts.clone();
    keyType = parts.length == 2 ? 1 : 0;
    sigSize = (keyParts[0].bitLength() + 7) / 8;
    getEncoded();
    if (publicParts2 != null) {
      publicParts = publicParts2.clone();
    }
    name = certName;
    state = 5;
  }
  
  int state;
  
  byte[] encoded;

  int bodyOffset;
  
  int bodyLength;
  
  int issuerOffset;
  
  int issuerLength;
  
  int tbsOffset;
  
  int tbsLength;
  
  int sigOffset;
  
  int sigLength;

  int sigSize;
  
  int keyType;
  
  int keyOffset;
  
  int keyLength;

  int sigAlgorithm;
  
  int extOffset;

  BigInteger[] keyParts;

  BigInteger[] publicParts;
  
  Certificate2 issuer;
  
  boolean checked;
  
  int chainLength;

  Date notBefore;
  
  Date notAfter;
  
  String name;

  String alias;

  ObjectStore revocation;

  int reserved;

  String label;
  
  public Certificate2(byte[] encodedCert, String certName)
      throws StoreException
  {
    this(encodedCert, null, certName);
  }

  public Certificate2(byte[] encodedCert, byte[] encodedPublicKey, String certName)
      throws StoreException
  {
    int[] lenBox = new int[1];
    this.name = certName;

    if (encodedCert == null && encodedPublicKey == null) {
      throw new StoreException(1);
    }

    if ((this.encoded = encodedCert) != null) {
      try {
        this.bodyOffset = SsliteCrypto.readDerLength(encodedCert, 0, lenBox);

        int tag = SsliteCrypto.readDerLength(encodedCert, this.bodyOffset, lenBox);

        this.bodyLength = lenBox[0] - this.bodyOffset;
        if (encodedCert[tag] == 0x06)
        {
          // a bare public key rather than a certificate
          if (encodedPublicKey != null) {
            encodedCert = null;
          } else {
            this.keyType = parseAlgorithm(encodedCert, this.bodyOffset, lenBox, false);
            this.state = 6;
            return;
          }
        }
        else
        {
          SsliteCrypto.readDerLength(encodedCert, lenBox[0], lenBox);
          this.issuerOffset = 1 + SsliteCrypto.readDerLength(encodedCert, lenBox[0], lenBox);
          this.issuerLength = lenBox[0] - this.issuerOffset;

          if (encodedCert[tag] == -96) 
          {
            SsliteCrypto.readDerLength(encodedCert, tag, lenBox);
            tag = lenBox[0];
          }

          this.keyOffset = SsliteCrypto.readDerLength(encodedCert, tag, lenBox);
          this.keyLength = lenBox[0] - this.keyOffset;

          this.sigAlgorithm = parseAlgorithm(encodedCert, lenBox[0], lenBox, true);
          this.tbsOffset = lenBox[0];
          SsliteCrypto.readDerLength(encodedCert, this.tbsOffset, lenBox);
          this.tbsLength = lenBox[0] - this.tbsOffset;

          this.notBefore = readDate(encodedCert, SsliteCrypto.readDerLength(encodedCert, lenBox[0], lenBox), lenBox);
          this.notAfter = readDate(encodedCert, lenBox[0], lenBox);

          this.sigOffset = lenBox[0];
          SsliteCrypto.readDerLength(encodedCert, this.sigOffset, lenBox);
          this.sigLength = lenBox[0] - this.sigOffset;

          this.keyType = SsliteCrypto.readDerLength(encodedCert, lenBox[0], lenBox);

          for (int i = -95; i < -92; i++) {
            if (encodedCert[lenBox[0]] != i) {
              continue;
            }

            int j = SsliteCrypto.readDerLength(encodedCert, lenBox[0], lenBox);
            if (i == -93) {
              this.extOffset = j;
            }
          }
          this.keyType = parseAlgorithm(encodedCert, this.keyType, lenBox, false);
        }
      } catch (Throwable t) {
        this.keyParts = null;
      }

      if (encodedCert != null && this.keyParts == null) {
        throw new StoreException(2);
      }

    }

    if (encodedPublicKey != null) {
      try {
        this.publicParts = SsliteCrypto.decodePrivateKey(encodedPublicKey, 0, null);
      } catch (RuntimeException baseException) {
        try
        {
          int comp = 0;
          int offset = 0;
          BigInteger[] comps = new BigInteger[8];

          offset = SsliteCrypto.readDerLength(encodedPublicKey, offset, lenBox);
          
          if (encodedPublicKey[0] == 48 && lenBox[0] == encodedPublicKey.length)
          {
            int type = SsliteCrypto.readUnsignedBE(encodedPublicKey, offset, 3);
            if (type == 131328)
            {
              offset += 3;
              while (offset < encodedPublicKey.length) {
                offset = SsliteCrypto.readDerInteger(encodedPublicKey, offset, comps, comp++, lenBox);
              }
              if (comp == 8 || comp == 5) {
                int pos = comp == 8 ? 1 : 3;

                BigInteger tmp = comps[pos];
                comps[pos] = comps[(pos + 1)];
                comps[(pos + 1)] = tmp;

                this.publicParts = new BigInteger[comp];
                System.arraycopy(comps, 0, this.publicParts, 0, comp);
              }
            }
          }
        }
        catch (Exception e)
        {
        }

        if (this.publicParts == null)
          throw baseException;
      }
      if ((encodedCert != null) && 
        (((this.keyType == 0) && (this.publicParts.length != 5)) || ((this.keyType == 1) && (this.publicParts.length != 8))))
      {
        throw new StoreException(2);
      }

      this.keyType = (this.publicParts.length == 5 ? 0 : 1);

      if (this.keyParts == null)
      {
        if (this.publicParts.length == 5)
        {
          this.keyParts = new BigInteger[4];
          this.keyParts[0] = this.publicParts[0];
          this.keyParts[1] = this.publicParts[1];
          this.keyParts[2] = this.publicParts[2];
          this.keyParts[3] = this.publicParts[4];
        }
        else
        {
          this.keyParts = new BigInteger[2];
          this.keyParts[0] = this.publicParts[0];
          this.keyParts[1] = this.publicParts[2];
        }
      }

      this.state = (encodedCert != null ? 2 : 5);
    }
  }

  public final String getName2()
  {
    return this.name;
  }
  
  public final int getState()
  {
    return this.state;
  }
  
  public ObjectStore getRevocationInfo()
  {
    return this.revocation;
  }

  public boolean sameEncoding(Certificate2 other)
  {
    if (this == other) return true;

    if (other != null && this.encoded.length == other.encoded.length) {
      int a = 0, b = 0, i = this.encoded.length;
      while ((--i >= 0) && (this.encoded[(a++)] == other.encoded[(b++)]));
      if (i < 0) {
        return true;
      }
    }

    return false;
  }

  public boolean validateChain(Certificate2 other, boolean throwOnFail)
      throws StoreException
  {
    if ((this.state > 2) || (other.state > 2)) {
      throw new StoreException(1);
    }

    int verdict = 10;
    Certificate2 thisIssuer = other;
    Certificate2 chainNext = other;

    check: {
      if (other != this) {
        while (true) {
          if (sameEncoding(thisIssuer)) {
            chainNext.issuer = (chainNext != thisIssuer ? this : this.issuer);

            if (!chainNext.findMatch()) {
              return true;
            }
            verdict = 25;
            break check;
          }

          if (thisIssuer.issuer == null) {
            break;
          }
          if (thisIssuer.issuer == thisIssuer) {
            if (!throwOnFail)
              return false;
            break;
          }
          chainNext = thisIssuer;

          thisIssuer = chainNext.getIssuer();
        }
      }
      if (thisIssuer.tbsLength == this.sigLength) {
        int a = thisIssuer.tbsOffset;
        int b = this.sigOffset;

        int i = thisIssuer.tbsLength;
        while ((--i >= 0) && (thisIssuer.encoded[(a++)] == this.encoded[(b++)]));
        if (i >= 0) {
          verdict = 10;
        }
        else {
          int mode = MODE_NONE;

          if (this.keyType == 1) {
            if ((thisIssuer.sigAlgorithm <= BLOCK_FIVE) && 
              (thisIssuer.issuerLength == this.sigSize) &&
              ((mode = thisIssuer.sigAlgorithm) != BLOCK_FOUR) && 
              (mode != BLOCK_FIVE) && (mode != MODE_PADDED))
            {
              mode = MODE_NONE;
            }
          }
          else if (thisIssuer.sigAlgorithm == 27) {
            mode = BLOCK_FIVE;
          }

          if (mode == MODE_NONE) {
            verdict = 11;
          }
          else if (!verifySignature(thisIssuer.encoded, thisIssuer.bodyOffset, thisIssuer.bodyLength, mode, 
            thisIssuer.encoded, thisIssuer.issuerOffset, thisIssuer.issuerLength))
          {
            verdict = 14;
          }
          else {
            thisIssuer.issuer = this;

            if (!thisIssuer.findMatch()) {
              return true;
            }
            verdict = 25;
          }
        }
      }
      else {
        verdict = 10;
      }
    }

    if (!throwOnFail) {
      return false;
    }
    throw new StoreException(verdict);
  }

  public boolean isValidNow(boolean throwOnFail)
      throws StoreException
  {
    if (this.notBefore == null) {
      throw new StoreException(1);
    }

    int result = 12;
    long now = System.currentTimeMillis();

    if (now > this.notAfter.getTime()) {
      result = 13;
    } else {
      if (now >= this.notBefore.getTime()) {
        return true;
      }

    }

    if (!throwOnFail) {
      return false;
    }
    throw new StoreException(result);
  }

  public int getKeyType()
  {
    return this.keyType;
  }

  public int getModulusBits()
  {
    return this.keyParts[0].bitLength();
  }

  public BigInteger[] getComponents()
  {
    return (BigInteger[])this.keyParts.clone();
  }

  public ByteSlice getSignedSlice()
  {
    if (this.sigLength != 0) {
      return new ByteSlice(this.encoded, this.sigOffset, this.sigLength);
    }

    return null;
  }

  public ByteSlice getTbsSlice()
  {
    if (this.tbsLength != 0) {
      return new ByteSlice(this.encoded, this.tbsOffset, this.tbsLength);
    }

    return null;
  }

  public Date[] getValidityPeriod()
      throws StoreException
  {
    if (this.notBefore == null) return null;

    return new Date[] { new Date(this.notBefore.getTime()), 
      new Date(this.notAfter.getTime()) };
  }

  public byte[] getPublicKeyBytes()
  {
    byte[] arrayOfByte2 = null;

    if (this.keyLength != 0) {
      arrayOfByte2 = new byte[this.keyLength];
      System.arraycopy(this.encoded, this.keyOffset, arrayOfByte2, 0, this.keyLength);
    }

    return arrayOfByte2;
  }

  public byte[] padEncoded(int mode)
  {
    return wrapBlock(this.encoded, 0, this.encoded.length, mode, 0);
  }
  
  public Certificate2 getIssuer()
  {
    if ((this.state <= 2) && (!this.checked) && (this.issuer == null)) {
      this.checked = true;

      validateChain(this, false);
    }
    return this.issuer;
  }

  public byte[] getEncoded()
  {
    if (this.encoded == null) {
      this.encoded = SsliteCrypto.encodePrivateKey(this.keyParts);
    }

    return (byte[])this.encoded.clone();
  }

  public byte[] getKeyEncoded()
  {
    return SsliteCrypto.encodePrivateKey(this.keyParts);
  }

  public byte[] getPublicKeyEncoded()
      throws StoreException
  {
    if (this.publicParts == null) {
      throw new StoreException(1);
    }
    return SsliteCrypto.encodePrivateKey(this.publicParts);
  }

  boolean isFullKey()
  {
    return (this.keyType == 1) && ((this.state == 2) || (this.state == 5));
  }

  byte[] publicOperation(byte[] buf, int off, int len)
  {
    if ((this.publicParts == null) || (this.keyType == 0)) {
      throw new StoreException(1);
    }

    byte[] output = SsliteCrypto.rsaCrypt(false, 2, this.publicParts, buf, off, len);

    return output;
  }

  byte[] privateOperation(byte[] buf, int off, int len)
  {
    if (this.keyType == 0) {
      throw new StoreException(1);
    }

    byte[] output = SsliteCrypto.rsaCrypt(true, 2, this.keyParts, buf, off, len);

    return output;
  }

  public byte[] generateSignature(byte[] buf, int off, int len, int flags)
  {
    if (this.publicParts == null) {
      throw new StoreException(1);
    }

    int mode = flags & 0xFFFF;

    if (mode != MODE_NONE)
    {
      buf = wrapBlock(buf, off, len, this.keyType == 0 ? 5 : mode, this.keyType == 0 ? 0 : (flags >>> 16 == 0 ? 1 : 0));

      off = MODE_NONE;
      len = buf.length;
    }

    byte[] result;
    if (this.keyType == 0) {
      result = SsliteCrypto.dsaCrypt((flags & 0x1000000) != 0 ? MODE_NONE : 2, this.publicParts, buf, off, len, null, MODE_NONE, MODE_NONE);
    }
    else
    {
      if ((flags & 0x10000) != 0)
        result = SsliteCrypto.rsaCrypt(true, 3, this.publicParts, buf, off, len);
      else {
        result = SsliteCrypto.rsaCrypt(true, 1, this.publicParts, buf, off, len);
      }
    }
    return result;
  }

  public boolean verifySignature(byte[] buf, int off, int len, int flags, byte[] sig, int sigOff, int sigLen)

  {
    int mode = flags & 0xFFFF;
    boolean verifyOk = false;

    if (mode != MODE_NONE) {
      buf = wrapBlock(buf, off, len, this.keyType == 0 ? 5 : mode, this.keyType == 0 ? 0 : (flags >>> 16 == 0 ? 1 : 0));

      off = MODE_NONE;
      len = buf.length;
    }
    try
    {
      if (this.keyType == 0) {
        byte[] output = SsliteCrypto.dsaCrypt((flags & 0x1000000) != 0 ? 1 : 3, this.keyParts, buf, off, len, sig, sigOff, sigLen);

        verifyOk = output == sig;
      } else if ((flags & 0x10000) != 0) {
        verifyOk = SsliteCrypto.rsaVerify(this.keyParts, buf, off, len, sig, sigOff, sigLen);
      } else {
        int remaining = len;byte[] output = SsliteCrypto.rsaCrypt(false, 1, this.keyParts, sig, sigOff, sigLen);

        if ((output != null) && (output.length == len)) {
          int i = off;int j = 0;

          while ((--remaining >= 0) && (buf[(i++)] == output[(j++)]));
          verifyOk = remaining < 0;
        }
      }
    }
    catch (Exception e)
    {
      verifyOk = false;
    }

    return verifyOk;
  }

  public Date getMatchedDate()
  {
    return (findMatch()) ? new Date(this.matchedDate.getTime()) : null;
  }

  CertEntry entries;
  
  int pendingError;
  
  CertEntry cachedHead;
  
  CertEntry matchedEntry;
  
  int matchedOffset;

  Date matchedDate;
  
  // Looks up this certificate's serial number in the issuer's revocation lists.
  public synchronized boolean findMatch()
  {
    if (this.issuer != null)
    {
      if (this.cachedHead != this.issuer.entries) {
        int[] lenBox = null;

        for (CertEntry list = this.cachedHead = this.issuer.entries; list != null; list = list.next) {
          int entryPos = list.subjectStart;
          byte[] data = list.encoded;
          while (entryPos < list.subjectEnd) {
            if (lenBox == null) {
              lenBox = new int[1];
            }
            int pos = SsliteCrypto.readDerLength(data, entryPos, lenBox);
            entryPos = lenBox[0];

            pos = SsliteCrypto.readDerLength(data, pos, lenBox);
            if (lenBox[0] - pos == this.keyLength) {
              int keyPos = this.keyOffset;

              int k = this.keyLength;
              while ((--k >= 0) && (this.encoded[(keyPos++)] == data[(pos++)]));
              if (k >= 0) {
                continue;
              }

              Date matched = readDate(data, lenBox[0], lenBox);

              if (lenBox[0] >= entryPos) {
                lenBox[0] = 0;
              }

              this.matchedEntry = list;
              this.matchedOffset = lenBox[0];
              this.matchedDate = matched;
              return true;
            }
          }
        }
        this.matchedDate = null;
        return false;
      }
    }
    if (this.matchedDate == null) {
      return false;
    }
    return true;
  }

  public synchronized int addEntry(CertEntry entry, boolean ok, boolean throwOnFail)
  {
    int result = 0;

    insert: {
      if (entry.owner != this) {
        if (entry.owner != null) {
          result = 1; } else {
          if (!entry.matches(this)) {
            result = 3;
          }
          else {
            long newestTime = entry.notBefore.getTime();

            CertEntry last = null;CertEntry ix = this.entries;

            while ((ix != null) && (ix.notBefore.getTime() >= newestTime)) {
              if (((ix.notBefore.getTime() == newestTime) && (ix.sameAs(entry))) || (ix.rsaParams[1] == null))
              {
                result = 24;

                break insert;
              }

              last = ix;
              ix = ix.next;
            }

            entry.next = ((entry.rsaParams[1] == null) ? null : ix);
            if (last != null)
              last.next = entry;
            else {
              this.entries = entry;
            }
            entry.valid = ok;
            entry.owner = this;

            // the list numbers must form a contiguous descending sequence
            BigInteger seqCheck = BigInteger.valueOf(1L);
            ix = this.entries;
            BigInteger seq = ix.rsaParams[0].add(seqCheck);

            this.pendingError = 0;
            while ((ix != null) && (ix.rsaParams[0] != null)) {
              if (((ix.next == null) && (ix.rsaParams[1] != null)) || (!seq.subtract(seqCheck).equals(ix.rsaParams[0])))
              {
                this.pendingError = 26;

                break;
              }

              seq = ix.rsaParams[0];
              ix = ix.next;
            }
          }
        }
      }
    }

    if ((result != 0) && (throwOnFail)) {
      throw new StoreException(result);
    }
    return result;
  }

  public synchronized int checkStatus()
  {
    if (this.pendingError != 0) {
      return 26;
    }
    if ((this.entries != null) && 
      (this.entries.notAfter != null) && 
      (System.currentTimeMillis() > this.entries.notAfter.getTime()))
    {
      return 24;
    }
    return 0;
  }

  public synchronized CertEntry[] getEntries()
  {
    CertEntry[] result = null;

    int count = 0;
    CertEntry ptr = this.entries;

    if (ptr == null) return null;
    while (ptr != null) {
      ptr = ptr.next;
      count++;
    }

    result = new CertEntry[count];
    count = 0;
    ptr = this.entries;

    while (ptr != null) {
      result[count++] = ptr;
      ptr = ptr.next;
    }

    return result;
  }

  int validationFlags;

  static final BigInteger marker = new BigInteger(1, SsliteCrypto.unpackBytes(decryptString("")));

  public boolean isValidated()
  {
    if (this.state > 2) {
      throw new StoreException(1);
    }
    if ((this.validationFlags & 0x1) == 0) {
      Certificate2 cert = this;
      boolean found = false;boolean markerSeen = false;

      int[] lenBox = new int[2];

      while (true)
      {
        int extPos;
        if (!found && (cert.extOffset > 0) &&
          ((extPos = findTag(cert.encoded, cert.extOffset, 318091, lenBox)) > 0))
        {
          int offset = SsliteCrypto.readDerLength(cert.encoded, extPos, lenBox);
          int limit = lenBox[0];

          while (offset < limit)
          {
            if (hashSlice(cert.encoded, offset, lenBox) == 1155257102) {
              found = true;
              break;
            }
            offset = lenBox[0];
          }
        }

        if (cert.issuer == cert) {
          markerSeen = (cert.keyParts.length == 2) && (cert.keyParts[0].equals(marker));
        }
        else if ((cert = cert.getIssuer()) != null) {
          continue;
        }

        this.validationFlags |= (cert != null) && found && markerSeen ? 3 : 1;
        break;
      }
    }

    return (this.validationFlags & 0x2) == 2;
  }

  static String decodeString(int level, StringBuffer buf, byte[] data, int offset, int[] lenBox)
  {
    int count = 0;

    int i = data[offset];
    count = SsliteCrypto.readDerLength(data, offset, lenBox);

    int limit = lenBox[0];
    StringBuffer sb = buf != null ? buf : new StringBuffer(limit - count);

    if ((i == 12) || ((i >= 19) && (i <= 22)) || (i == 26) || (i == 27) || (i == 30))
    {
      String special = decryptString("");
      int k = 0;

      while (count < limit) {
        if (i == 12) {
          k = data[count] & 0xFF;
          if (k >= 224) {
            k = (k & 0xF) << 12 | (data[(count + 1)] & 0x3F) << 6 | data[(count + 2)] & 0x3F;

            count += 3;
          }
          else if ((k >= 192) && (k <= 240)) {
            k = (k & 0x1F) << 6 | data[(count + 1)] & 0x3F;
            count += 2;
          }
          else {
            count++;
          }
        }
        else if (i == 30) {
          k = SsliteCrypto.readUnsignedBE(data, count, 2);
          count += 2;
        }
        else {
          k = data[(count++)];
        }

        if ((level == 1) && ((special.indexOf(k) >= 0) || ((k >= 0) && (k < 32)))) {
          sb.append('\\');
          sb.append(decryptString("").charAt(k >>> 4));
          sb.append(decryptString("").charAt(k & 0xF));
        } else {
          sb.append((char)k);
        }
        special = decryptString("");
      }
    } else {
      int shift = 4;
      if (level == 1) {
        sb.append('#');
        count = offset;
      }
      while (count < limit) {
        sb.append(decryptString("").charAt(data[count] >> shift & 0xF));

        shift ^= 4;
        if (shift == 4) count++;
      }
    }
    return buf != null ? null : sb.toString();
  }

  static int hashSlice(byte[] data, int offset, int[] lenBox)
  {
    offset = SsliteCrypto.readDerLength(data, offset, lenBox);
    int limit = lenBox[0];
    int h = 0;
    while (offset < limit) {
      h = (h >>> 16) + h * 61 + (data[(offset++)] & 0xFF);
    }

    return h;
  }

  // Parses a UTCTime (23) or GeneralizedTime (24) value.
  static Date readDate(byte[] data, int offset, int[] lenBox)
  {
    int[] temp = new int[9];

    int tag = data[offset];
    if ((tag != 23) && (tag != 24)) {
      throw new StoreException(2);
    }

    offset = SsliteCrypto.readDerLength(data, offset, lenBox);

    TimeZone tz = null;
    int count = 2;int field = 0;

    if (tag == 23) temp[0] = 19;
    else count = 4;

    int sign = 1;
    while (true) {
      int i = data[offset];

      if ((tag == 23) && ((field == 6) || ((field == 5) && ((i < 48) || (i > 57))))) {
        field = 7;
      }

      if ((tag == 24) && (field == 6)) {
        if ((i == 46) || (i == 44)) {
          count = 3;
          offset++;
        }
        else field++;
      }

      if (field == 7) {
        if (i == 43) sign = -1;
        else if (i != 45) break;
        offset++;
      }
      while (((i = data[offset]) >= 48) && (i <= 57)) {
        temp[field] = (temp[field] * 10 + (i & 0xF));

        offset++;
        if (--count <= 0) {
          break;
        }
      }
      while (field == 6) {
        if (count-- <= 0) break;
        temp[field] *= 10;
      }
      temp[(field++)] *= sign;
      count = 2;

      if (field >= 9) break;
    }
    if ((tag == 23) && (temp[0] < 1950)) {
      temp[0] += 100;
    }
    tz = TimeZone.getTimeZone(decryptString(""));
    if (tz == null) {
      tz = new SimpleTimeZone(0, decryptString(""));
    }
    GregorianCalendar calendar = new GregorianCalendar(tz);

    calendar.set(temp[0], temp[1] - 1, temp[2], temp[3] + temp[7], temp[4] + temp[8], temp[5]);

    calendar.set(14, temp[6]);
    return calendar.getTime();
  }

  private static int[] calendarFields = { 1, 2, 5, 11, 12, 13 };

  // Writes the encoded time so that it ends just before off; returns its start.
  static final int writeDate(Date date, int tag, byte[] buf, int off) {
    TimeZone tz = TimeZone.getTimeZone(decryptString(""));
    if (tz == null) {
      tz = new SimpleTimeZone(0, decryptString(""));
    }

    GregorianCalendar calendar = new GregorianCalendar(tz);
    calendar.setTime(date);

    int year = calendar.get(1);
    int digits = 0;
    int length;

    if ((tag == 23) || ((tag == 0) && (year < 2050))) {
      tag = 23;
      year %= 100;
      digits = 0;
      length = 13;
    } else {
      tag = 24;
      year /= 100;
      digits = -1;
      length = 15;
    }

    int start = off - (2 + length);
    buf[start] = (byte)tag;
    buf[(start + 1)] = (byte)length;
    int pos = start;

    for (; ; ) {
      pos += 2;
      buf[pos] = (byte)(year / 10 + 48);
      buf[(pos + 1)] = (byte)(year % 10 + 48);

      digits++;
      if (digits == calendarFields.length) break;
      year = (calendar.get(calendarFields[digits]) + (digits != 1 ? 0 : 1)) % 100; }

    buf[pos + 2] = 90;
    return start;
  }

  static int findTag(byte[] data, int offset, int hash, int[] lenBox)
  {
    offset = SsliteCrypto.readDerLength(data, offset, lenBox);
    int limit = lenBox[0];

    while (offset < limit) {
      int oidPos = SsliteCrypto.readDerLength(data, offset, lenBox);

      offset = lenBox[0];

      int h = hashSlice(data, oidPos, lenBox);
      if (h == hash) {
        int type = -1;

        if (data[lenBox[0]] == 1) {
          type = data[SsliteCrypto.readDerLength(data, lenBox[0], lenBox)];
        }
        else type = 0;
        lenBox[1] = type;

        oidPos = SsliteCrypto.readDerLength(data, lenBox[0], lenBox);

        return oidPos;
      }
    }

    return 0;
  }

    private static String decryptString(String s) {
		char[] arr = s.toCharArray();
		int def = 0;
		
		do {
			char ch = arr[def];
			int key;
			switch(def % 5) {
			case 0: key = 70; break;
			case 1: key = 40; break;
			case 2: key = 55; break;
			case 3: key = 108; break;
			default: key = 37; break;
			}
			int x = (int)ch;
			int y = key;
			int z = x^y;
			char c = '\u0000';
			c = (char)z;
			arr[def] = c;
			def++;
		} while (def < arr.length);
		return new String(arr);
    }
}
