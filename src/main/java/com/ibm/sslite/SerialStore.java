/*
 * Holds only certificates without key material in memory, reads them from one byte array and
 * writes them back to one. load parses the array with CertificateCodec.scanObjects, adds every
 * certificate with usage 1, then offers each entry to findMatching so it can attach to its
 * certificate. save writes a fixed leading block, each object's encoding, a four-byte marker, then
 * each object's valid entries. put always throws, so this store holds no data objects.
 */
package com.ibm.sslite;

public class SerialStore extends ObjectStore {
	
	private static final byte[] seed = SsliteCrypto.unpackBytes(unscramble(""));
	
	public SerialStore() {
	    // An empty object
	}
	
	public void put(String name, byte[] appData, byte[] value) {
	    throw new StoreException(StoreException.ERR_GENERAL);
	}

	public Certificate2 getOrCreate(Certificate2 key, String name)
	    throws StoreException {
		// Only state 0 gets past this test; every stored certificate gets usage 1.
		if (key.state != 0 || key.state == 5) {
		    throw new StoreException(StoreException.ERR_GENERAL);
		}
		Certificate2 result = super.getOrCreate(key, name);
	    result.reserved = 1;
        return result;
	}

    /**
     * Certificates are added before any entry so entries can find them; a StoreException from
     * findMatching is swallowed, so an entry with no matching certificate is dropped.
     */
    public synchronized void load(byte[] buffy) throws StoreException {
        Object[] objs = CertificateCodec.scanObjects(buffy);
        if (objs == null) {
            throw new StoreException(StoreException.ERR_BAD_FORMAT);
        }
        int i = 0;
        int length;
        Object obj;
        // First add the certificates, then go through the list again and
        // try to link up the other entries.
        for (
             i = 0,
             length = objs.length;
             i < length; 
             i++) {
            if ((obj = objs[i]) != null && obj instanceof Certificate2) {
                Certificate2 key = getOrCreate((Certificate2)obj, null);
                setUsage(key, 1);
            }
        }
        for (
             i = 0,
             length = objs.length;
             i < length; i++) {
            if ((obj=objs[i])!=null && obj instanceof CertEntry) {
                try {
                    findMatching((CertEntry) obj, true);
                } catch (StoreException se) {
                }
            }
        }
    }

    /**
     * Each pass writes the pending bytes, then picks the next source: encodings, then the marker,
     * then entries object by object. The buffer starts at 3072 bytes per object and grows by 10
     * KB; once all objects' entries are being written it is sized to the pending data plus 10, so
     * a save ending at byte 500 returns 510 bytes with '1' at index 502.
     */
    public synchronized byte[] save() throws StoreException {
		byte[] result = new byte[3072 * objectCount];
		byte[] bytes = seed;
		CertEntry[] entries = null;
		int entrySetSize = 0;
		int baseIndex = 0;
		int inIndex = -1;
		int outIndex = 0;
		for (
		    outIndex = 0;
		    true;
		    ) {
			final int rnLen = bytes == null? 0 : bytes.length;
			if (outIndex + rnLen + 4 >= result.length || inIndex >= objectCount) {
				byte[] replacement = new byte
				    [inIndex<objectCount?
				        result.length + 10 * 1024 : outIndex + rnLen + 10];
				System.arraycopy(result, 0, replacement, 0, outIndex+0);
				result = replacement;
			}
			if (rnLen > 0) {
				System.arraycopy(bytes, 0, result, outIndex+0, bytes.length);
			} outIndex += rnLen;
			// get the next source
			if (baseIndex < objectCount) {
				// the encoded form of each stored object comes first
				Certificate2 source = objects[baseIndex++];
				bytes = source.getEncoded();
				continue;
			} else if (inIndex < 0) {
			    // a four-byte marker written before the entries
                int value = 41344,
                    digits = 4;
                int pos = outIndex;
                do
                    result[pos++] = (byte)(value >>> (--digits * 8));
                while (digits > 0);
                outIndex+=4;
                inIndex = 0;
			}
			if (inIndex >= objectCount && (entries == null || entrySetSize >= entries.length)) {
				break;                  // we're finished!
			}
			// fetch the entries of the next object
			if (entries == null || entrySetSize >= entries.length) {
				entrySetSize = 0;
				Certificate2 source = objects[inIndex++];
				entries = source.getEntries();
			}
			bytes = null;
			// An invalid entry leaves bytes null, so nothing is written for it on the next pass.
			if (entries != null && ! (entrySetSize >= entries.length)
				&& entries[entrySetSize++].valid) {
				// Item is being written out in encoded form.
			    bytes = entries[entrySetSize - 1].copyEncoded();
			}
		}
		result[result.length-8] = '1';
		return result;
	}
	
    private static String unscramble(String out) {
        char[] in = out.toCharArray();
        int length = in.length;
        int i = 0;
        do {
            in[i] ^= i%5 == 1? 22 : (i%5 == 2? 44 : (i%5 == 3 ? 78 : (i%5 == 4? 113 : 74)));
        } while (++i < length);
        return new String(in);
    }
}
