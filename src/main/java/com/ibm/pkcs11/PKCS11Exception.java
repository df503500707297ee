package com.ibm.pkcs11;

/**
 * Thrown when a PKCS#11 function returns an error code.
 */
public class PKCS11Exception extends RuntimeException
{
    private final int code;

    /**
     * Construct the exception for the given PKCS#11 return value.
     *
     * @param code the return value (CKR_...) of the failed function.
     */
    public PKCS11Exception(int code)
    {
        // The message is the code in hex. For example, 160 gives "0xa0" and -1 gives "0xffffffff".
        super("0x" + Integer.toHexString(code));
        this.code = code;
    }

    /**
     * Returns the PKCS#11 return value (CKR_...) of the failed function.
     */
    public int getCode()
    {
        return code;
    }
}
