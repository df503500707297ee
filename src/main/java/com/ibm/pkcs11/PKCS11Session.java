package com.ibm.pkcs11;

/**
 * A session with a PKCS#11 token.  Attribute templates are given as an
 * array of attribute types (CKA_...) and an array of values of the same
 * length; values are Boolean, Integer, BigInteger, String or byte[].
 */
public abstract class PKCS11Session
{
    /**
     * Logs in to the token.
     *
     * @param so  true to log in as security officer, false as normal user.
     * @param pin the PIN.
     */
    public abstract void login(boolean so, String pin) throws PKCS11Exception;

    /**
     * Initializes the normal user's PIN; the security officer must be logged in.
     */
    public abstract void initPIN(String pin) throws PKCS11Exception;

    /**
     * Changes the PIN of the user that is logged in.
     */
    public abstract void setPIN(String oldPin, String newPin) throws PKCS11Exception;

    /**
     * Returns information about this session.
     */
    public abstract PKCS11SessionInfo getInfo() throws PKCS11Exception;

    /**
     * Creates an object with the given attributes.
     */
    public abstract PKCS11Object createObject(int[] types, Object[] values) throws PKCS11Exception;

    /**
     * Starts a search for the objects with the given attributes; null
     * arrays match every object.
     */
    public abstract void findObjectsInit(int[] types, Object[] values) throws PKCS11Exception;

    /**
     * Returns the next object found, or null when the search is done.
     */
    public abstract PKCS11Object findObject() throws PKCS11Exception;

    /**
     * Ends a search.
     */
    public abstract void findObjectsFinal() throws PKCS11Exception;

    /**
     * Fills the given part of the array with random bytes from the token.
     */
    public abstract void generateRandom(byte[] data, int offset, int length) throws PKCS11Exception;

    /**
     * Generates a key pair.
     *
     * @param mechanism the mechanism (CKM_...).
     * @param parameter the mechanism parameter, or null.
     * @return the public key and the private key.
     */
    public abstract PKCS11Object[] generateKeyPair(int mechanism, Object parameter,
        int[] publicTypes, Object[] publicValues, int[] privateTypes, Object[] privateValues)
        throws PKCS11Exception;

    /**
     * Starts a signature operation with the given key.
     */
    public abstract void signInit(int mechanism, Object parameter, PKCS11Object key) throws PKCS11Exception;

    /**
     * Signs the data and returns the length of the signature written to the output.
     */
    public abstract int sign(byte[] data, int offset, int length, byte[] out, int outOffset)
        throws PKCS11Exception;

    /**
     * Starts a decryption operation with the given key.
     */
    public abstract void decryptInit(int mechanism, Object parameter, PKCS11Object key) throws PKCS11Exception;

    /**
     * Decrypts the data and returns the length of the plain data written to the output.
     */
    public abstract int decrypt(byte[] data, int offset, int length, byte[] out, int outOffset)
        throws PKCS11Exception;
}
