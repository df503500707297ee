package com.ibm.pkcs11;

/**
 * General information about a PKCS#11 implementation (CK_INFO).
 */
public class PKCS11Info
{
    private final int cryptokiVersion;
    private final String manufacturerID;
    private final String libraryDescription;
    private final int libraryVersion;

    /**
     * @param cryptokiVersion    the Cryptoki version, major in the high byte.
     * @param manufacturerID     the library manufacturer.
     * @param libraryDescription the library description.
     * @param libraryVersion     the library version, major in the high byte.
     */
    public PKCS11Info(int cryptokiVersion, String manufacturerID, String libraryDescription, int libraryVersion)
    {
        this.cryptokiVersion = cryptokiVersion;
        this.manufacturerID = manufacturerID;
        this.libraryDescription = libraryDescription;
        this.libraryVersion = libraryVersion;
    }

    public String toString()
    {
        // The text fields are trimmed because PKCS#11 pads them with blanks. A null field throws
        // NullPointerException.
        return libraryDescription.trim() + " " + PKCS11.versionString(libraryVersion)
            + " (" + manufacturerID.trim() + ", " + PKCS11.versionString(cryptokiVersion) + ")";
    }
}
