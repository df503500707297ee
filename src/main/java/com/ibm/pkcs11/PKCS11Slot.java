package com.ibm.pkcs11;

/**
 * A slot of a PKCS#11 implementation.
 */
public abstract class PKCS11Slot
{
    /**
     * Returns the implementation this slot belongs to.
     */
    public abstract PKCS11 getPKCS11();

    /**
     * Returns information about this slot.
     */
    public abstract PKCS11SlotInfo getInfo() throws PKCS11Exception;

    /**
     * Returns information about the token in this slot.
     */
    public abstract PKCS11TokenInfo getTokenInfo() throws PKCS11Exception;

    /**
     * Opens a session with the token in this slot.
     *
     * @param flags       the session flags (CKF_SERIAL_SESSION, CKF_RW_SESSION).
     * @param application passed back to the notification callback, or null.
     * @param notify      the notification callback, or null.
     */
    public abstract PKCS11Session openSession(int flags, Object application, Object notify)
        throws PKCS11Exception;

    /**
     * Closes all sessions with the token in this slot.
     */
    public abstract void closeAllSessions() throws PKCS11Exception;
}
