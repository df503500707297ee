package com.ibm.pkcs11;

/**
 * Information about a PKCS#11 session (CK_SESSION_INFO).
 */
public class PKCS11SessionInfo
{
    private final int state;

    /**
     * @param state the session state (CKS_...).
     */
    public PKCS11SessionInfo(int state)
    {
        // Stored as given, with no check that it is a known CKS_ value.
        this.state = state;
    }

    /**
     * Returns the session state (CKS_...).
     */
    public int state()
    {
        return state;
    }
}
