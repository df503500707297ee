package com.ibm.sslite;

/**
 * A container for byte indexes in/over a DER encoded buffer.
 */
public class ByteSlice {

   public static final int
      TAG_A = -863829813,
      TAG_B = 316532,
      TAG_C = 316534,
      TAG_D = 316535,
      TAG_E = 316536,
      TAG_F = 316537,
      TAG_G = 316538,
      TAG_H = 316539,
      TAG_I = 316540,
      TAG_J = 316541,
      TAG_K = 316546,
      TAG_L = 316529;

   byte data[];
   int start, end;

   public ByteSlice(byte source[], int from, int len)
   {
      data = source; start = from;
      end = from + (len < 0 ? source.length : len);
   }

   public ByteSlice(String value)
      { data = CertificateCodec.parseAsn1Text(value); end = data.length; }



   /**
    * Searches the encoded name for attributes whose hashed type equals the tag.  SET elements are
    * entered.
    *
    * @param match Number of matching attributes to skip
    * @return The decoded value, or null if no such attribute was found.
    */
   public String findValue(int tag, int match)
   {
      final int hop[] = new int[1];

      int scan = SsliteCrypto.readDerLength(data,start,hop);
      int limit = hop[0];

      while( scan < limit )
      {
         int inner = SsliteCrypto.readDerLength(data,scan,hop);

         //SET
         if( data[scan] == 49 )
         {
            scan = inner;
            continue;
         }
         scan = hop[0];
         if( Certificate2.hashSlice(data,inner,hop) == tag && --match < 0 )
            return Certificate2.decodeString(0,null,data,hop[0],hop);
      }
      return null;
   }



   /**
    * Basic function to convert a byte slice into a byte array without a major amount of trouble
    */
   public byte[] toBytes()
   {
      byte ref[];

      System.arraycopy(data, start, ref = new byte[end-start], 0, ref.length);
      return ref;
   }

   /**
    * A basic test for whether two byte array slices contain the same sequence of values.
    */
   public boolean contentEquals(ByteSlice slice)
   {
      if(
         slice == null || (slice.end - slice.start) != (end - start)
      ) return false;
      else
      {
         int at = end - start, me = start, comp = slice.start;

         do
         {
            if( --at < 0 ) break;
         } while( data[me++] == slice.data[comp++] );
         return at < 0;
      }
   }

   public String toString(){ return CertificateCodec.formatName(data,start); }
}
