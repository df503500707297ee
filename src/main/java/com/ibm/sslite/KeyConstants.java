/*
 * Keeps a key store's X.509 certificates, RSA private keys and data objects on a PKCS#11 token,
 * reached through the native library and slot chosen in the constructor. login opens a serial
 * read/write session, walks the token objects the search returns, pairs certificates with private
 * keys whose id bytes are equal, and adds the results to the inherited object list; data objects
 * go into the inherited name/value slots together with their token object. findOrCreate,
 * generateKey, put and the PIN calls write through that session, so they need a prior login.
 * logout, or a failed login, closes the slot's sessions and empties both lists. Labels written to
 * the token carry a one-char usage prefix added by withPrefix and removed by stripPrefix.
 */
package com.ibm.sslite;

import com.ibm.pkcs11.PKCS11Exception;
import com.ibm.pkcs11.PKCS11Object;
import com.ibm.pkcs11.PKCS11Session;
import com.ibm.pkcs11.PKCS11Slot;
import com.ibm.pkcs11.PKCS11SlotInfo;
import com.ibm.pkcs11.nat.NativePKCS11;

import java.math.BigInteger;

/**
 * A key store whose certificates, private keys and data objects live on a PKCS#11 token.
 * The store stays empty until <i>login</i> opens a session and loads the token's objects;
 * <i>logout</i> closes the sessions and empties it again.
 */
public class KeyConstants extends ObjectStore {
	
	/**
	 * generateKey picks SMALL_EXPONENT for a one-byte exponent argument and DEFAULT_EXPONENT
	 * otherwise.
	 */
	static final BigInteger SMALL_EXPONENT = BigInteger.valueOf(3L);
	static final BigInteger DEFAULT_EXPONENT = BigInteger.valueOf(65537L);

	// values returned by protectionLevel()
	public static final int PIN_LOCKED = 0;
	public static final int PIN_FINAL_TRY = 1;
	public static final int PIN_COUNT_LOW = 2;
	public static final int PIN_OK = 3;
	
	/**
	 * Feeds the two's-complement bytes of key to SsliteCrypto.sha1Update, which fills the 20-byte
	 * array; that array is the id attribute (258) that login compares to pair a certificate with
	 * its private key, so both sides must hash the same number.
	 */
	static byte[] hashKey(BigInteger key) {
	    byte[] byteKey = key.toByteArray();
	    byte[] hashed = new byte[20];
	    SsliteCrypto.sha1Update((int[])null, byteKey, 0, byteKey.length, hashed, 0);
	    return hashed;
	}
	
	// a leading char of \u0080 or above carries the usage bits in the token label
	static String withPrefix(String label, Certificate2 key) {
        if (label == null)
            label = "";
	    if (key != null  &&  key.state == 0) {
            if ((key.reserved & 2) != 0) {
                return '\u0081' + label;
            }
            if ((key.reserved & 1) == 0) {
                return '\u0083' + label;
            }
        }
        return label;
	}
	
	static String stripPrefix(String name) {
	    if (name == null || name.length()<=0 || name.charAt(0)<'\u0080')
	        return name;
        else
            return name.substring(1);
	}
    
	/**
	 * slot is set by the constructor and nulled by closeToken; session is set by login and nulled
	 * by logout or a failed login, and the methods that use it do not check it first.
	 */
	PKCS11Slot slot;
	PKCS11Session session;
	/**
	 * template[i] names the attribute type that values[i] fills, so the two arrays must keep the
	 * same order and length; token and private are true, so the object stays on the token and
	 * needs a login to read.
	 */
	PKCS11Object createDataObject(String name, byte[] appData, byte[] contents) {
		int[] template = {
		    0                            ,  // class
		    1                            ,  // token
		    2                            ,  // private
		    16                           ,  // application
		    3                            ,  // label
		    17                           ,  // value
		};
		Object[] values = {
		    PKCS11Object.DATA            ,
		    PKCS11Object.TRUE            ,
		    PKCS11Object.TRUE            ,
			appData                      ,
		    name                         ,
		    contents                     ,
	    };
	    return session.createObject(template, values);
	}
	
	/**
	 * The id must equal the one given to the matching private key, otherwise login will not pair
	 * the two on the next load.
	 */
	PKCS11Object createCertificate(Certificate2 key, String name) {
		int[] template = {
		    0                            ,  // class
		    128                          ,  // certificate type
		    1                            ,  // token
		    2                            ,  // private
		    258                          ,  // id
		    3                            ,  // label
		    257                          ,  // subject
		    129                          ,  // issuer
		    130                          ,  // serial number
		    17                           ,  // value
		};
		Object[] values = {
		    PKCS11Object.CERTIFICATE     ,
		    PKCS11Object.X_509           ,
		    PKCS11Object.TRUE            ,
		    PKCS11Object.TRUE            ,
		    hashKey(key.keyParts[0])     ,
		    name                         ,
		    key.getSignedSlice().toBytes(),
		    key.getTbsSlice().toBytes()  ,
		    key.getPublicKeyBytes()      ,
		    key.encoded                  ,
	    };
	    return session.createObject(template, values);
	}
	
	/**
	 * The eight entries of publicParts fill modulus through coefficient in that order, so
	 * publicParts needs at least eight entries; the id is hashKey of publicParts[0].
	 */
	PKCS11Object createPrivateKey(Certificate2 key, String name) {
		int[] template = {
			0                            ,  // class
			256                          ,  // key type
			1                            ,  // token
			2                            ,  // private
			259                          ,  // sensitive
			3                            ,  // label
			258                          ,  // id
			288                          ,  // modulus
			290                          ,  // public exponent
			291                          ,  // private exponent
			292                          ,  // prime 1
			293                          ,  // prime 2
			294                          ,  // exponent 1
			295                          ,  // exponent 2
			296                          ,  // coefficient
	    };
	    Object[] values =  {
	        PKCS11Object.PRIVATE_KEY     ,
	        PKCS11Object.RSA             ,
	        PKCS11Object.TRUE            ,
	        PKCS11Object.TRUE            ,
	        PKCS11Object.TRUE            ,
	        name                         ,
	        hashKey(key.publicParts[0])  ,
	        key.publicParts[0]           ,
                key.publicParts[1]           ,
                key.publicParts[2]           ,
                key.publicParts[3]           ,
                key.publicParts[4]           ,
                key.publicParts[5]           ,
                key.publicParts[6]           ,
                key.publicParts[7]           ,
	    };
	    return session.createObject(template, values);
	}
	
	/**
	 * Rejects null, an object already owned by this store (revocation == this), keyType other than
	 * 1, and any non-zero state when src is already a token entry or only a lookup is wanted. An
	 * existing entry with the same encoding is returned first; a bare certificate is next joined
	 * to a key-only entry with the same id; with match true nothing is written and null comes
	 * back; otherwise token objects are created according to src.state.
	 */
	synchronized Certificate2 findOrCreate(
	    Certificate2 src, String name, boolean match) {
	    if (src == null  ||  src.revocation == this  ||  src.keyType != 1
	            ||  (src.state != 0  &&  ((src instanceof Pkcs11KeyOperator)  ||  match))) {
            throw new StoreException(StoreException.ERR_GENERAL);
        }
        // Scans from the newest entry down, so the last added match wins.
        for (int i = objectCount;  --i >= 0;  ) {
            if (src.sameEncoding(objects[i])) {
                return objects[i];
            }
        }
        if (src.state == 0) {
            // a private key already on the token takes the certificate with the same id
            byte[] hash = hashKey(src.keyParts[0]);
            for (int i = objectCount;  --i >= 0;  ) {
                Pkcs11KeyOperator candidate = (Pkcs11KeyOperator) objects[i];
                if (candidate.state != 5) {
                    continue;
                }
                byte[] id = candidate.signingKey.getByteArrayAttributeValue(258);
                if (id == null  ||  id.length != hash.length) {
                    continue;
                }
                // Stops at the first unequal byte: equal 20-byte ids leave rest at -1, while a
                // mismatch at the third byte leaves rest at 17, so rest >= 0 means a mismatch.
                int x = 0;
                int y = 0;
                int rest = id.length;
                while (--rest >= 0  &&  id[x++] == hash[y++]) {
                }
                if (rest >= 0) {
                    continue;
                }
                Certificate2 result = new Pkcs11KeyOperator(this,
                    createCertificate(src, withPrefix(name, null)), name, src.encoded,
                    candidate.signingKey);
                // The joined entry takes the key-only entry's slot instead of being appended, so
                // objectCount stays the same; the old entry's revocation link is cleared below.
                objects[i] = result;
                result.reserved = 4;
                linkObject(result);
                candidate.revocation = null;
                return result;
            }
        }
        if (match) {
            return null;
        }
        Certificate2 result = src;
        // State 0 stores the certificate alone, 2 stores certificate and private key with usage 4,
        // 5 stores only the private key with usage 8, and any other state adds src unchanged.
        switch (src.state) {
        case 0:
            result = new Pkcs11KeyOperator(this,
                createCertificate(src, withPrefix(name, null)), name, src.encoded);
            break;
            
        case 2:
            PKCS11Object pcert = createCertificate(src, withPrefix(name, null));
            PKCS11Object pkey;
            try {
                pkey = createPrivateKey(src, withPrefix(name, null));
            } catch (RuntimeException re) {
                // Without this destroy a failed key write would leave a certificate with no key on
                // the token; errors from the destroy are swallowed so the original exception is
                // the one rethrown.
                try {                   // dump the cert; the key failed
                    pcert.destroy();
                } catch (Throwable t2) {
    				; // can't undo the creation of the certificate...
    			}
                throw re;
            }
            result = new Pkcs11KeyOperator(this, pcert, name, src.encoded, pkey);
            result.reserved = 4;
            break;

        case 5:
            PKCS11Object priv = createPrivateKey(src, withPrefix(name, null));
            result = new Pkcs11KeyOperator(this, name, priv);
            result.reserved = 8;
            break;  
            
        default:
            break;
        }
        return addObject(result);
	}
	
    /**
     * A name such as "/lib/p11.so:2" splits into library "/lib/p11.so" and token "2", which is
     * matched first against the labels of slots with a token present and then tried as a slot
     * index. The colon search starts at index 2, so a colon at index 1, as in "C:\p11.dll", is not
     * a separator; a trailing colon or none selects slot 0. An unmatched non-numeric token, or an
     * index out of range, throws.
     */
    public KeyConstants(String tokenName) {
        String libName = tokenName;
        // library path, then an optional token label or slot index after a colon
        int colon = tokenName.indexOf(':', 2);
        if (colon != -1  &&  colon < tokenName.length() - 1) {
            libName = tokenName.substring(0, colon);
            tokenName = tokenName.substring(colon + 1);
        } else {
            tokenName = null;
        }
        NativePKCS11 pkcs11 = new NativePKCS11(libName);
        try {
			pkcs11.libInitialize();
		} catch (PKCS11Exception pe) {			// may have been done already
        	if (pe.getCode() != 401) {      // CKR_CRYPTOKI_ALREADY_INITIALIZED
            	throw pe;
        	}
		}
        // false asks for every slot, including ones without a token, so numeric indexes count
        // empty slots too.
        PKCS11Slot[] slots = pkcs11.getSlotList(false);
        int idx = 0;
        if (tokenName != null) {
            for (int i = 0;  i < slots.length;  i++) {
                if (slots[i].getInfo().tokenPresent()
                    && slots[i].getTokenInfo().label().equals(tokenName)
                ) {
                    slot = slots[i];
                    return;
                }
            }
            try {
                idx = Integer.parseInt(tokenName);
            } catch (NumberFormatException nfe) {
                idx = -1;
            }
        }
        if (idx < 0  ||  idx >= slots.length) {
            throw new StoreException(StoreException.ERR_GENERAL);
        }
        slot = slots[idx];
    }
    
    public String toString() {
        PKCS11SlotInfo info = slot.getInfo();
        return slot.getPKCS11().getInfo() + unscramble("")
        	+ info + unscramble("")
         	+ (info.tokenPresent()? slot.getTokenInfo().toString() : unscramble(""));
    }
    
	/**
	 * Once slot is null, every method here that reads slot fails, so the store cannot be used
	 * again.
	 */
	public synchronized void closeToken() {
        slot.getPKCS11().libFinalize();
        slot = null;
	}

	public synchronized boolean isTokenPresent() {
	    return slot.getInfo().tokenPresent();
	}

	/**
	 * Any exception while asking the token counts as not logged in; states 1 and 3 are the
	 * user-session states.
	 */
	public synchronized boolean isLoggedIn() {
		try {
		    if (! slot.getInfo().tokenPresent()) {
	            return false;
	        } else if (session == null) {
	        	return false;
	        }
	        slot.getInfo();
	        int state = session.getInfo().state();
            return state == 1       // read-only user functions
                  || state == 3;    // read/write user functions
		} catch (Exception pe) {
        		return false;
		}
	}

    public synchronized void changePin(String oldPin, String newPin) {
        session.setPIN(oldPin, newPin);
    }

    /**
     * Refused while this store holds a session. The temporary session logs in as the security
     * officer and sets the user PIN; finally closes every session on the slot, even on failure,
     * and session is left null, so a login is still needed afterwards.
     */
    public synchronized void initPin(String sopin, String userpin) {
        if (session != null) {
            throw new StoreException(StoreException.ERR_GENERAL);
        } try {
            PKCS11Session tempSession = slot.openSession(
                6,              // serial read/write session
                null,
                null);
            tempSession.login(true, sopin);
            tempSession.initPIN(userpin);
        } finally {
            slot.closeAllSessions();
        }
    }
    
    /**
     * sign selects the security-officer PIN flags, otherwise the user PIN flags; the most severe
     * state is tested first, so flags 0x60000 (locked and final try) give PIN_LOCKED.
     */
    public synchronized int protectionLevel(boolean sign) {
        int result;
        int flags = slot.getTokenInfo().flags();
        if (sign) {
            if ((flags & 0x400000) != 0) {              // SO PIN locked
                result = PIN_LOCKED;
            } else if ((flags & 0x200000) != 0) {       // SO PIN final try
                result = PIN_FINAL_TRY;
            } else if ((flags & 0x100000) != 0) {       // SO PIN count low
                result = PIN_COUNT_LOW;
            } else {
                result = PIN_OK;
            }
        } else {
            if ((flags & 0x40000) != 0) {               // user PIN locked
                result = PIN_LOCKED;
            } else if ((flags & 0x20000) != 0) {        // user PIN final try
                result = PIN_FINAL_TRY;
            } else if ((flags & 0x10000) != 0) {        // user PIN count low
                result = PIN_COUNT_LOW;
            } else {
                result = PIN_OK;
            }
        }
        return result;
    }
    
    /**
     * The superclass removal runs first, so if it throws the token objects are kept; both objects
     * are then destroyed and nulled so a second removal does not destroy them again.
     */
    public synchronized void removeObject(Certificate2 key) throws StoreException {
        super.removeObject(key);
        Pkcs11KeyOperator k = (Pkcs11KeyOperator) key;
        if (k.signingKey != null) {
            k.signingKey.destroy();
            k.signingKey = null;
        }
        if (k.keyObject != null) {
            k.keyObject.destroy();
            k.keyObject = null;
        }
    }
    
    /**
     * Only usage bits 0 and 1 choose the label prefix: old 1 and new 2 give xor 3 and a rewrite,
     * while old 1 and new 5 give xor 4 and none.
     */
    public void setUsage(Certificate2 key, int flags) throws StoreException {
        int oldFlags = key.reserved;
        super.setUsage(key, flags);                                 // validate usage first
        if (((oldFlags ^ flags) // <- xor; leaves set only bits that differ
                    &  3) != 0) {
            setLabel(key, key.name);                                // the label prefix depends on these bits
        }
    }
    
    /**
     * Both token objects get the same prefixed label, while the in-memory name stays without
     * prefix.
     */
    public synchronized void setLabel(Certificate2 key, String label) throws StoreException {
        super.setLabel(key, label);                                 // revalidate first
        Pkcs11KeyOperator k = (Pkcs11KeyOperator) key;
        if (k.keyObject != null) {
            k.keyObject.setAttributeValue(3, withPrefix(label, k));      // label
        }
        if (k.signingKey != null) {
            k.signingKey.setAttributeValue(3, withPrefix(label, k));     // label
        }
    }

    public synchronized Certificate2 getOrCreate(Certificate2 key, String name)
        throws StoreException {
        return findOrCreate(key, name, false);
    }

    /**
     * Each entry takes four slots: name, application data, value and its token object. Removing
     * the name first keeps names unique and destroys the old token object; if createDataObject
     * throws, usedLength has not moved, so the half-written group is ignored.
     */
    public void put(String name, byte[] appData, byte[] value) {
		// keep the repository and the cache in sync
    	remove(name);
        slots = ensureCapacity(slots, usedLength, 3 + 3 + 6);
        slots[usedLength] = name;
        slots[usedLength+1] = appData;
        slots[usedLength+2] = value;
        slots[usedLength+3] = createDataObject(name, appData, value);
        usedLength += 4;
    }

    /**
     * where is the first slot of the four-slot group. Example: usedLength 12 and where 4 make
     * usedLength 8 and copy slots 8 to 11 down to 4 to 7.
     */
    public void remove(String name) {
    	int where;
    	PKCS11Object data;
    	if ((where = indexOfName(name)) < 0) {
    		return;
    	}
    	data = (PKCS11Object)slots[where+3];
    	data.destroy();
    	System.arraycopy(slots,where+4,slots,where,(usedLength -= 4) - where);
    }
    
    /**
     * The true form is refused here; the search always runs with false.
     */
    public Certificate2 findMatching(
        CertEntry key, boolean ok) throws StoreException {
        if (ok) {
            throw new StoreException(StoreException.ERR_GENERAL);
        }
        return super.findMatching(key, false);
    }
    
	/**
	 * Drops all sessions and in-memory contents, then rebuilds them from the token. Each
	 * certificate is paired with the first private key whose id bytes are equal; a matched key is
	 * nulled so it is neither reused nor listed again as key-only. Paired entries get usage 4,
	 * certificates alone get usage from their label prefix, and leftover keys get usage 8. A
	 * PKCS11Exception resets everything and is rethrown.
	 */
	public synchronized void login(String pin) {
        slot.closeAllSessions();
        objectCount = 0;
        try {
            session = slot.openSession(6, null, null);      // serial read/write session
            session.login(false, pin);
            Object[] certs = null;
            Object[] certIds = null;
            int certCount = 0;
            Object[] privates = null;
            Object[] privIds = null;
            int privCount = 0;
            this.usedLength = 0;            // content will be replaced wholesale
            // Null template and values match every object the session can see.
            session.findObjectsInit(null, null);
            for (PKCS11Object po;
                (po = session.findObject()) != null;
             ) {
                if (po.getIntAttributeValue(0)                  // class
                        == PKCS11Object.CERTIFICATE.intValue()
                    && po.getIntAttributeValue(128)             // certificate type
                        == PKCS11Object.X_509.intValue()
                    && po.getBoolAttributeValue(1)              // token
                ) {
                    certs = ensureCapacity(certs, certCount+1, 8);
                    certs[certCount] = po;
                    certIds = ensureCapacity(certIds, certCount+1,8);
                    certIds[certCount++] = po.getByteArrayAttributeValue(258);     // id
                } else if (
                    po.getIntAttributeValue(0)
                        == PKCS11Object.PRIVATE_KEY.intValue()
                    && po.getIntAttributeValue(256)             // key type
                        == PKCS11Object.RSA.intValue()
                    && po.getBoolAttributeValue(1)
                ) {
                    privates = ensureCapacity(privates, privCount+1, 8);
                    privates[privCount] = po;
                    privIds = ensureCapacity(privIds, privCount+1, 8);
                    privIds[privCount++] = po.getByteArrayAttributeValue(258);
                } else if (
                    po.getIntAttributeValue(0)
                        == PKCS11Object.DATA.intValue()
                    && po.getBoolAttributeValue(1)
                ) {
                    // a data object; add as is
                    super.put(po.getStringAttributeValue(3),            // label
                        po.getByteArrayAttributeValue(16),              // application
                        po.getByteArrayAttributeValue(17));             // value
                    // Puts the token object into the last slot after super.put, the slot that
                    // remove reads at where+3 to destroy it.
                    slots[usedLength-1] = po;
                }
            }
            session.findObjectsFinal();
            for (int i = 0;  i < certCount;  i++) {
                PKCS11Object cert = (PKCS11Object) certs[i];
                String label = cert.getStringAttributeValue(3);
                byte[] encoded = cert.getByteArrayAttributeValue(17);
                int j;
                for (j = 0;  j < privCount;  j++) {
                    byte[] id;
                    byte[] pid;
                    if ((id = (byte[]) certIds[i]) == null  ||
                            (pid = (byte[]) privIds[j]) == null  ||
                            id.length != pid.length) {
                        continue;
                    }
                    int x = 0;
                    int y = 0;
                    int rest = id.length;
                    while (--rest >= 0  &&  id[x++] == pid[y++]) {
                    }
                    if (rest >= 0) {
                        continue;
                    }
                    Certificate2 result = new Pkcs11KeyOperator(this, cert,
                        stripPrefix(label),
                        encoded,
                        (PKCS11Object)privates[j]);
                    result.reserved = 4;
                    addObject(result);
                    privIds[j] = null;
                    privates[j] = null;
                    break;
                }
                if (j == privCount) {
                    // certificate without a matching private key
                    char ch;
                    int flags = 1;
                    if (label != null  &&  label.length() > 0  &&  (ch=label.charAt(0)) >= '\u0080') {
                        if (ch == '\u0081') {
                            flags = 2;
                        } else if (ch == '\u0083') {
                            flags = 0;
                        }
                        label = stripPrefix(label);
                    }
                    Certificate2 result = new Pkcs11KeyOperator(this, cert, label, encoded);
                    result.reserved = flags;
                    addObject(result);
                }
            }
            for (int j = 0; j < privCount; j++) {
            	if (privates[j] != null) {
            		PKCS11Object priv = (PKCS11Object) privates[j];
                    String label = priv.getStringAttributeValue(3);
                    label = stripPrefix(label);
                    // now construct the Certificate2 object.
                    Certificate2 result = new Pkcs11KeyOperator(this, label, priv);
                    result.reserved = 8;
                    addObject(result);
            	}
            }
        } catch (PKCS11Exception pe) {
            slot.closeAllSessions();
            session = null;
            objectCount = 0;
            usedLength = 0;
            throw pe;
        }
    }

	public synchronized void logout() {
        slot.closeAllSessions();
        session = null;
        objectCount = 0;
        usedLength = 0;
	}

    /**
     * Fills dlpc bytes from the token's random generator; any failure, including no session or a
     * negative length, returns null instead of throwing.
     */
    public synchronized byte[] getEncodedKey(int dlpc) {
        try {
            byte[] value = new byte[dlpc];
            session.generateRandom(value, 0, value.length);
            return value;
        } catch (Throwable t) {
            return null;
        }
    }
    
	/**
	 * Accepts only keyType 1 and an exponent that is null, the single byte 3, or the bytes 1, 0,
	 * 1. The public half is a session object (token false), so only the private key stays on the
	 * token; its id is set to hashKey of the modulus after generation so a later certificate can
	 * be paired with it.
	 */
	public synchronized Certificate2 generateKey(int keyType,
	        int size, byte[] exp, String name) {
        if (keyType != 1
        	|| exp != null
        	&& ((exp.length != 1 && exp.length != 3)
        		 || (exp.length == 1 && exp[0] != 3)
        		 || (exp.length == 3
        		 		     && (exp[0] != 1 || exp[1] != 0 || exp[2] != 1)))) {
        	throw new StoreException(StoreException.ERR_GENERAL);
        }
        int[] pubTemplate = {
        	3                            ,  // label
        	289                          ,  // modulus bits
        	290                          ,  // public exponent
        	1                            ,  // token
        };
        Object[] pubValues = {
        	withPrefix(name, null),
        	new Integer(size),
        	exp != null && exp.length == 1? SMALL_EXPONENT : DEFAULT_EXPONENT,
        	PKCS11Object.FALSE,
        };
        int[] priTemplate = {
        	3                            ,  // label
        	1                            ,  // token
        	2                            ,  // private
        	259                          ,  // sensitive
        	261                          ,  // decrypt
        };
        Object[] priValues = {
        	withPrefix(name, null),
        	PKCS11Object.TRUE,
        	PKCS11Object.TRUE,
        	PKCS11Object.TRUE,
        	PKCS11Object.TRUE,
        };
        PKCS11Object[] keys = session.generateKeyPair(
        	0,                  // RSA key pair generation
        	null,
        	pubTemplate,
        	pubValues,
        	priTemplate,
        	priValues);
        // keys[0] is read as the public key and keys[1] kept as the private one, in the order of
        // the templates passed in.
        BigInteger bMod = keys[0].getBigIntegerAttributeValue(288);      // modulus
        // register the ID as well
        keys[1].setAttributeValue(258, hashKey(bMod));
        Certificate2 result = new Pkcs11KeyOperator(this, name, keys[1]);
        result.reserved = 8;
        return addObject(result);
    }

    /**
     * With match true the lookup never writes to the token and returns null when nothing fits.
     */
    public synchronized Certificate2 find(Certificate2 key, String name) {
        return findOrCreate(key, name, true);
    }
    
    /**
     * XORs each char with a key that cycles through five values by position, i % 5; applying it
     * twice returns the input.
     */
    private static String unscramble(String out) {
        char[] in = out.toCharArray();
        int length = in.length;
        int i = 0;
        do {
            in[i] ^= i%5 == 1? 104 : (i%5 == 2? 86 : (i%5 == 3? 12 : (i%5 == 4? 26 : 17)));
        } while (++i < length);
        return new String(in);
    }

}
