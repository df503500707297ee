package com.ibm.sslite;

/**
 * This class holds the native certificate store, key pair, signing and random
 * number operations.
 */
public class NativeCrypto
{

    private final static String LIBRARY_NAME = "";
    public static boolean nativeUnavailable;

    /**
     * Loads the native library unless one of two classes can be found.
     */
    static {
        try {
            Class loadedClass = null;
            try {
                loadedClass = Class.forName(decodeLiteral(""));
            } catch (Throwable t) {
                try {
                    loadedClass = Class.forName(decodeLiteral(""));
                } catch (Throwable t1) {
                }
            }
            // Load the library if neither class was found
            if (loadedClass == null) {
                System.loadLibrary(decodeLiteral(""));
            }
            nativeUnavailable = false;
        } catch (Throwable t1) {
            // The native methods cannot be used
            nativeUnavailable = true;
        }
    }


    /**
     * Query for a list of certificates.
     *
     * @param storeType the store to query
     * @return the certificates in encoded form
     */
    public native static byte[] queryCerts(int storeType) throws Exception;

    /**
     * Query for a list of key pairs.
     *
     * @return the key pairs in encoded form
     */
    public native static byte[] queryKeyPairs() throws Exception;


    /**
     * Sign data using the private key of a key pair.
     *
     * @param container      The name of the key container.
     * @param provider       The name of the provider.
     * @param digestAlgorithm the algorithm to be used to perform the actual digest.
     * @param data           The data to be signed.
     * @param off            the offset of where to start signing for data.
     * @param len            the length of how many bytes to sign for data.
     *
     * @return The signature of the data.
     */
    public native static byte[] sign(String container, String provider, int digestAlgorithm, byte[] data, int off, int len) throws Exception;


    public native static byte[] addCertToStore(byte[] provider, String flags, String exportable, int type, String encoding, int strLen) throws Exception;

    public native static void importKeyPair(String container, String provider, int keyFlags, byte[] pemEncodedCert, int startCert, int certLen, byte[] modBytes, byte[] pubExp, byte[] privExp, byte[] prime1, byte[] prime2, byte[] primeExp1) throws Exception;

    public native static void deleteCertFromStore(byte[] providerInfo, byte[] certIssuer, int certTypeHash) throws Exception;
    public native static void deleteKeyPair(String provider, String containerName) throws Exception;
    public native static byte[] generateKeyPair(String provider, String container, int keySize, int algorithm) throws Exception;

    public native static void setFriendlyName(String provider, byte[] providerInfo, byte[] certislr, int certHash) throws Exception;
    public native static void setFlags(byte[] containerName, byte[] providerName, byte[] keyPairType, int expo1) throws Exception;

    public native static byte[] queryProviders() throws Exception;
    public native static byte[] generateRandom(String provider, int bytes) throws Exception;

    private static String decodeLiteral(String enc)
    {
        char[] buf = enc.toCharArray();
	int len = buf.length;
	int off = 0, mask;
	boolean done = len <= 1;
	while (!done)
	{
	    if (off >= len)
		return new String(buf);
	    done = true;
	    continue;
	}
	do
	{
	    mask = 0;
	    switch (off % 5)
	    {
		case 0:
		    mask = 89;
		    break;

		case 1:
		    mask = 40;
		    break;

		case 2:
		    mask = 16;
		    break;

		case 3:
		    mask = 30;
		    break;

		default:
		    mask = 54;
		    break;
	    }
	    buf[off] = (char)(buf[off] ^ mask);
	}
	while (++off != len);
	return new String(buf);
    }


}
