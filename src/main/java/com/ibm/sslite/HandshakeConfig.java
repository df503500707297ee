package com.ibm.sslite;

import java.util.StringTokenizer;

/**
 * Holds settings which are common to handshake-level operations.
 */
public class HandshakeConfig implements Cloneable {
   public boolean requireClientAuth;
   public boolean allowResume;
   public boolean useSni;
   /**
    * If true, certificates are collected from every handler and one of them is picked by
    * {@link #selectCertificate}; otherwise the first handler that finds one wins.
    */
   public boolean useCompression;
   public boolean strictRecords;
   public boolean cacheEnabled = true;
   public boolean verifyHostname;
   /**
    * True if data that does not start with an SSL record may be passed on as plain data
    */
   public boolean plaintextAllowed;
   /**
    * True if SSLv2 is allowed
    */
   public boolean ssl2Enabled;
   /**
    * True if SSLv3 is allowed
    */
   public boolean ssl3Enabled;
   /**
    * True if TLS 1.0 is allowed
    */
   public boolean tls1Enabled;
   public int spareLimit;

   public final static String EMPTY = "";
   /**
    * Default value of {@link #sessionId}
    */
   final static byte[] EMPTY_BYTES = new byte[1];

   private static int idCounter;
   private static synchronized int nextId()
      { return idCounter++; }

   final static String NAME_LIST[] = {unscrambleText("")};
   final static short EMPTY_SUITES[] = {};
   static String SUITE_NAMES[] = (String[])parseList(unscrambleText(""), (String[])null, false);
   public final static int ZERO = 0;
   public final static int ONE = 1;
   public final static int TWO = 2;
   
   /**
    * Splits a whitespace separated list.  Without a name table the tokens themselves are
    * returned; with one, each token is looked up and the matching suite identifiers are
    * returned.  Unknown or repeated names are rejected.
    */
   final static Object parseList(String list, String names[], boolean toNames)
   {
      StringTokenizer scan = new StringTokenizer(list);
      int count, item;

      if( (count = scan.countTokens()) > 0 )
      {
         String cnames[] = null;
         short ids[] = null;

         if( names == null )
            cnames = new String[count];  //no table -- return the tokens
         else
            ids = new short[count];  //look each token up -- return identifiers

         for( item=0; item<count; item++ )
         {
            String next = scan.nextToken();

            if( names == null )
               cnames[item] = next;
            else
            {
               int z, dup;

               for( z=0; z<names.length && next.compareTo(names[z]) != 0; z++ );
               if( z == names.length ) break;  //unknown name
               for( ids[item]=EMPTY_SUITES[z], dup=0; ids[dup]!=ids[item]; dup++ );
               if( dup != item ) break;  //repeated name
            }
         }
         if( item == count )
            return names == null ? (Object)cnames : (Object)ids;
      }
      throw new StoreException(1);
   }

   final static String nameOf(short id)
   {
      int scan = 0;

      do
      {
         if( id == EMPTY_SUITES[scan] )
            return SUITE_NAMES[scan];
      } while( ++scan < EMPTY_SUITES.length );
      return unscrambleText("");
   }

   
   /**
    * Allowed range, in seconds, of each of the three timeouts
    */
   private final static int LIMITS[][] = {{0, 3600}, {0, 60*60*24}, {0, 10*60}};
   int timeouts[] = new int[3];

   /**
    * Set of cipher suites that will be used for new handshakes
    */
   short suites[] = EMPTY_SUITES;
   byte sessionId[] = EMPTY_BYTES;
   /**
    * Unique id of this config instance.
    */
   int id = nextId();
   /**
    * Set when a handler is added, so that a running certificate search is repeated.
    */
   boolean dirty;

   protected void onTimeout(Object context, long hash){}
   protected boolean checkObject(Object file) { return true; }
   protected boolean checkSession(Object context, SslSession session) { return true; }
   protected boolean checkSessionId(Object file, SslSession session, byte id[]) { return true; }
   protected boolean acceptCertificate(Object file, Certificate2 cert) { return false; };
   protected boolean onCertificateAccepted(Object file, Certificate2 cert) { return true; };
   protected boolean onCertificateError(
      Object file, Certificate2 base, Certificate2 cert, StoreException e){return false;};
   protected boolean canRetry(Object file){ return false; }
   protected Certificate2 selectCertificate(Object file, Certificate2 list[]) { return list[0]; }
   protected Certificate2 buildCertificate(
      Object file, byte names[], int region, int count, int usage, boolean skip ) { return null; }

   /**
    * Checks a certificate against the handlers.  If one of them trusts it, every certificate of
    * its chain is checked; problems are passed to {@link #onCertificateError}, which decides
    * whether they are fatal.
    */
   protected synchronized boolean verifyChain(Object file, Certificate2 cert, boolean flag)
      throws StoreException
   {
      for( int x=0; x<handlerCount; x++ ) if( handlers[x].hasMatchingKey(cert, flag) )
      {
         Certificate2 link = cert;

         do
         {
            try { link.isValidNow(true); }
            catch( StoreException e )
            {
               if( e.reason == 2 || !onCertificateError(file, cert, link, e) )
                  throw e;
            }
            int status;
            StoreException err;

            if( (status = link.checkStatus()) != 0 &&
                !onCertificateError(file, cert, link, err = new StoreException(status)) )
               throw err;
         } while( link.issuer != link && (link = link.issuer) != null );
         return onCertificateAccepted(file, cert);
      }
      return acceptCertificate(file, cert);
   }

   /**
    * Asks the handlers for a certificate, falling back to {@link #buildCertificate}.  The search
    * is repeated if a handler was added meanwhile.
    */
   protected synchronized Certificate2 findCertificate(
      Object file, byte names[], int region, int count, int usage, boolean skip )
   {
      Certificate2 found[] = null;

      do
      {
         dirty = false;
         for( int x=0; x<handlerCount; x++ )
         {
            try
            {
               if( useCompression )
               {
                  Certificate2 more[];

                  if( (more = handlers[x].findAllMatching(names, region, count, usage, names == null)) != null )
                  {
                     if( found == null )
                        found = more;
                     else
                     {
                        int length;

                        System.arraycopy(found, 0, found = new Certificate2[(length = found.length) + more.length], 0, length);
                        System.arraycopy(more, 0, found, length, more.length);
                     }
                  }
               }
               else
               {
                  Certificate2 cert;

                  if( (cert = handlers[x].findFirstByUsage(usage, skip, names == null)) != null )
                     return cert;
               }
            } catch( Exception e ) {}  //a failing handler is skipped
         }
         if( found != null )
            return selectCertificate(file, found);
         Certificate2 cert;

         if( (cert = buildCertificate(file, names, region, count, usage, skip)) != null )
            return cert;
      } while( dirty );
      return null;
   }

   int handlerCount;
   ObjectStore handlers[] = new ObjectStore[2];


   public HandshakeConfig()
   {
      ssl2Enabled = true;
      ssl3Enabled = true;
      tls1Enabled = true;

      timeouts[1] = 3600000;
      timeouts[2] = 120000;

      // seed the RNG
      SsliteCrypto.mixInEntropy(null, 0, 0);
   }


   /**
    * Returns an array containing the names of all cipher suites selected for use, in the
    * configured order.
    */
   public synchronized String[] getSuiteNames()
   {
      String ids[] = new String[suites.length];

      for( int i=0; i<suites.length; ids[i]=nameOf(suites[i]), i++ );
      return ids;
   }

   public synchronized String[] getCertificateList()
   {
      return null;
   }

   /**
    * Sets the list of suites which will be used for future handshakes.
    */
   public synchronized void setSuites(String suiteList) throws StoreException
   {
      suites = (short[])parseList(suiteList,SUITE_NAMES,false);
   }


   public synchronized String[] getNameList()
   {
      return NAME_LIST;
   }

   /**
    * Adjust one of the three timeouts.
    * @param which Index of the timeout to adjust, 0 to 2
    * @param duration Timeout in seconds
    */
   public synchronized void setTimeout(int which, int duration) throws StoreException
   {
      if(  which < 0 || which >= LIMITS.length ||
          duration < LIMITS[which][0] || duration > LIMITS[which][1]
      )
         throw new StoreException(1);
      timeouts[which] = duration * 1000;
   }


   /**
    * Get the timeout value, in seconds, associated with one of the available timeout types.
    */
   public synchronized int getTimeout(int which)
   {
      if( which<0 || which>=LIMITS.length )
         throw new StoreException(1);
      return timeouts[which] / 1000;
   }
   


   /**
    * Add an {@link ObjectStore handler} to this config.  A null handler is ignored, and a
    * handler is only added once.  The handler's encoded key, if any, is mixed into the RNG.
    */
   public synchronized void addHandler(ObjectStore obj)
   {
      byte enc[];
      int x;

      if( obj != null )
      {
         for( x=0; x < handlerCount && obj != handlers[x]; x++ );
         if( x == handlerCount )
         {
            if( handlers.length == handlerCount )
               System.arraycopy(handlers, 0, handlers = new ObjectStore[x+2], 0, x);
            handlers[handlerCount++] = obj;
         }
         if( (enc = obj.getEncodedKey(32)) != null )
            SsliteCrypto.mixInEntropy(enc, 0, 32);
      }

      dirty = true;
   }

   /**
    * Remove an {@link ObjectStore handler} from this config.
    * @throws StoreException if the handler is null or was not added
    */
   public synchronized void removeHandler(ObjectStore obj)
   {
      int x;

      if( obj != null ) for( x=0; x<handlerCount; x++ ) if( obj == handlers[x] )
      {
         if( x != --handlerCount )
            System.arraycopy(
               handlers, x+1, handlers, x, handlerCount - x
            );
         return;  //a handler is only ever added once
      }
      throw new StoreException(1);
   }



   /**
    * Simple clone operation
    */
   public Object clone()
   {
      HandshakeConfig hs;

      try { hs = (HandshakeConfig)super.clone(); } catch( CloneNotSupportedException ex ) { hs = null; }
      hs.timeouts = (int[])timeouts.clone();
      hs.handlers = (ObjectStore[])handlers.clone();
      return hs;
   }



   public final int getMaxVersion()
   {
      if( tls1Enabled )
         return 0x0301;  //TLS 1.0
      else if( ssl3Enabled )
         return 0x0300;  //SSL 3.0
      else if( ssl2Enabled )
         return 0x0200;  //SSL 2.0
      else
         return 0;
   }

   /**
    * Decodes a string constant by XOR-ing each character with a repeating five-value key.
    */
   private static String unscrambleText(String plain)
   {
      final char chars[] = plain.toCharArray();
      final int mods[] = {35,81,28,120,76};
      int z = 0;

      do
      {
         chars[z] = (char)(chars[z] ^ mods[z%5]);
      } while( ++z < chars.length );
      return new String(chars);
   }
}
