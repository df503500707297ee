package com.ibm.pkcs11;

/**
 * Information about a PKCS#11 slot (CK_SLOT_INFO).
 */
public class PKCS11SlotInfo
{
    private final String slotDescription;
    private final String manufacturerID;
    private final int flags;

    /**
     * @param slotDescription the slot description.
     * @param manufacturerID  the slot manufacturer.
     * @param flags           the slot flags (CKF_...).
     */
    public PKCS11SlotInfo(String slotDescription, String manufacturerID, int flags)
    {
        this.slotDescription = slotDescription;
        this.manufacturerID = manufacturerID;
        this.flags = flags;
    }

    /**
     * Returns true if a token is present in the slot (CKF_TOKEN_PRESENT).
     */
    public boolean tokenPresent()
    {
        // Bit 0 is CKF_TOKEN_PRESENT, so flags 0x5 gives true and 0x4 gives false.
        return (flags & 0x1) != 0;
    }

    public String toString()
    {
        // The flags print in hex, so 5 prints as 0x5.
        return slotDescription.trim() + " (" + manufacturerID.trim() + ", 0x" + Integer.toHexString(flags) + ")";
    }
}
