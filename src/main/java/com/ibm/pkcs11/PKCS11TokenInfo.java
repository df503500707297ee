package com.ibm.pkcs11;

/**
 * Information about the token in a PKCS#11 slot (CK_TOKEN_INFO).
 */
public class PKCS11TokenInfo
{
    private final String label;
    private final String manufacturerID;
    private final String model;
    private final String serialNumber;
    private final int flags;

    /**
     * @param label          the token label, blank padded.
     * @param manufacturerID the token manufacturer.
     * @param model          the token model.
     * @param serialNumber   the token serial number.
     * @param flags          the token flags (CKF_...).
     */
    public PKCS11TokenInfo(String label, String manufacturerID, String model, String serialNumber, int flags)
    {
        this.label = label;
        this.manufacturerID = manufacturerID;
        this.model = model;
        this.serialNumber = serialNumber;
        this.flags = flags;
    }

    /**
     * Returns the token label without its blank padding.
     */
    public String label()
    {
        // Trims on every call; the stored label keeps its padding.
        return label.trim();
    }

    /**
     * Returns the token flags (CKF_...).
     */
    public int flags()
    {
        return flags;
    }

    public String toString()
    {
        // Manufacturer, model and serial number are trimmed the same way. Any null field throws
        // NullPointerException.
        return label() + " (" + manufacturerID.trim() + " " + model.trim() + " " + serialNumber.trim()
            + ", 0x" + Integer.toHexString(flags) + ")";
    }
}
