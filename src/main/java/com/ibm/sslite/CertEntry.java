package com.ibm.sslite;

import java.math.BigInteger;
import java.util.Date;

/**
 * A basic parsing engine for encoded (DER) certificates.  The parsed fields are offsets into the
 * original byte array, which is not modified.
 */
public class CertEntry {

   /**
    * The entire encoded certificate
    */
   byte encoded[];

   /**
    * Bounds of the signed part of the certificate and of the signature value that follows it
    */
   int contentStart, contentEnd, serialEnd, bodyEnd;

   /**
    * Bounds of the issuer name
    */
   int issuerStart, issuerLength;
   int subjectStart, subjectEnd;
   int extStart;

   int spare;

   /**
    * Storage of the validity dates (start and optional end) for the certificate.
    */
   Date notBefore, notAfter;

   /**
    * RSA modulus and exponent, if found.
    */
   BigInteger rsaParams[] = new BigInteger[2];


   CertEntry next;

   /**
    * The certificate this entry was added to, or null.
    */
   Certificate2 owner;

   boolean valid;

   /**
    * Returns true if both certificates have identical encodings.
    */
   public boolean sameAs(CertEntry otherCert)
   {
      int z, offset = 0, otherOffset = 0;

      if( this == otherCert ) return true;
      if(
         otherCert == null || encoded.length != otherCert.encoded.length
      ) return false;
      for(
         z=encoded.length; --z>=0 && encoded[offset++] == otherCert.encoded[otherOffset++];
      );
      return z < 0;
   }


   /**
    * Returns a copy of the (encoded) certificate buffer.
    */
   public byte[] copyEncoded()
      { return (byte[])encoded.clone(); }

   /**
    * Returns the rsa modulus contained within the certificate.
    * @return A big integer or null if there is no key in the certificate.
    */
   public BigInteger getModulus()
      { return rsaParams[0]; }

   /**
    * Returns the rsa exponent contained within the certificate.
    *
    * @return The RSA exponent or null if there is no key in the certificate.
    */
   public BigInteger getExponent()
      { return rsaParams[1]; }



   /**
    * Returns a slice over this certificate's issuer name.
    */
   public ByteSlice getSlice()
      { return new ByteSlice(encoded, issuerStart, issuerLength); }


   /**
    * Returns a date object representing the point in time when the certificate becomes valid.
    */
   public Date getNotBefore()
      { return new Date(notBefore.getTime()); }

   /**
    * Returns a date object representing the time when the certificate becomes invalid.  This method
    * returns null if there is no 'valid to' date in the certificate.
    */
   public Date getNotAfter()
      { return notAfter == null ? null : new Date(notAfter.getTime()); }


   /**
    * Returns true if the name of the given certificate equals this certificate's issuer and the
    * given certificate verifies this certificate's signature.
    */
   public boolean matches(Certificate2 cert)
   {
      if( cert.sigLength == issuerLength )
      {
         int rec = cert.sigOffset, me = issuerStart;
         int z = issuerLength;

         do { if( --z < 0 ) break; } while( cert.encoded[rec++] == encoded[me++] );
         if( z < 0 )
            return cert.verifySignature(
               encoded, contentStart, contentEnd - contentStart, cert.sigAlgorithm,
               encoded, serialEnd, bodyEnd - serialEnd
            );
      }
      return false;
   }


   public CertEntry(byte body[])
   {
      int vals[] = new int[2];

      try
      {
         encoded = body;
         contentStart = SsliteCrypto.readDerLength(body,0,vals);
         if( vals[0] == body.length )
         {
            int snStart = SsliteCrypto.readDerLength(body,contentStart,vals);
            SsliteCrypto.readDerLength(body,contentEnd=vals[0],vals);
            //skip the leading byte of the signature value
            serialEnd = 1 + SsliteCrypto.readDerLength(body,vals[0],vals);
            //the signature must end the buffer
            if( (bodyEnd = vals[0]) == body.length )
            {
               int annoy = snStart;

               //skip a leading INTEGER
               if( body[snStart] == 2 )
                  annoy += 2+body[snStart+1];

               SsliteCrypto.readDerLength(body, annoy, vals);
               SsliteCrypto.readDerLength(body, issuerStart = vals[0], vals);
               issuerLength = vals[0] - issuerStart;

               notBefore = Certificate2.readDate(body,vals[0],vals);
               //UTCTime or GeneralizedTime
               if( body[vals[0]] == 23 || body[vals[0]] == 24 )
                  notAfter = Certificate2.readDate(body,vals[0],vals);
               int at;

               //SEQUENCE
               if( (at = vals[0]) < contentEnd && body[at] == 48 )
               {
                  subjectStart = SsliteCrypto.readDerLength(body,at,vals);
                  subjectEnd = vals[0];
               }
               //context specific tag [0]
               if( (at = vals[0]) < contentEnd && body[at] == -96 )
               {
                  extStart = SsliteCrypto.readDerLength(body,at,vals);
               }
               if( (annoy = Certificate2.findTag(body,extStart,318074,vals)) > 0 )
               {
                  SsliteCrypto.readDerInteger(body, annoy, rsaParams, 0, vals);
               }
               if( (annoy = Certificate2.findTag(body,extStart,318081,vals)) > 0 )
                  SsliteCrypto.readDerInteger(body, annoy, rsaParams, 1, vals);
               return;
            }
         }
      } catch( Exception e )
      {
         //any parse failure is reported below
      }
      throw new StoreException(2);
   }
}
