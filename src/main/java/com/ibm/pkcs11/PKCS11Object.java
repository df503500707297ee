package com.ibm.pkcs11;

import java.math.BigInteger;

/**
 * An object on a PKCS#11 token.
 */
public abstract class PKCS11Object
{
    /** Object class CKO_DATA. */
    public static final Integer DATA = Integer.valueOf(0);
    /** Object class CKO_CERTIFICATE. */
    public static final Integer CERTIFICATE = Integer.valueOf(1);
    /** Object class CKO_PRIVATE_KEY. */
    public static final Integer PRIVATE_KEY = Integer.valueOf(3);
    /** Certificate type CKC_X_509. */
    public static final Integer X_509 = Integer.valueOf(0);
    /** Key type CKK_RSA. */
    public static final Integer RSA = Integer.valueOf(0);
    /** Attribute value CK_TRUE. */
    public static final Boolean TRUE = Boolean.TRUE;
    /** Attribute value CK_FALSE. */
    public static final Boolean FALSE = Boolean.FALSE;

    /**
     * Returns the session this object was found or created in.
     */
    public abstract PKCS11Session getSession();

    /**
     * Returns the value of an attribute (CKA_...) as Boolean, Integer,
     * BigInteger, String or byte[], or null if the object has no such attribute.
     */
    public abstract Object getAttributeValue(int type) throws PKCS11Exception;

    /**
     * Sets the value of an attribute (CKA_...).
     */
    public abstract void setAttributeValue(int type, Object value) throws PKCS11Exception;

    /**
     * Destroys this object on the token.
     */
    public abstract void destroy() throws PKCS11Exception;

    /**
     * These helpers cast the raw value. A missing attribute (null) throws NullPointerException
     * here and in getIntAttributeValue, and is returned as null by the others. A value of another
     * type throws ClassCastException.
     */
    public boolean getBoolAttributeValue(int type) throws PKCS11Exception
    {
        return ((Boolean)getAttributeValue(type)).booleanValue();
    }

    public int getIntAttributeValue(int type) throws PKCS11Exception
    {
        // Any Number is accepted, so an Integer or a BigInteger attribute both work. A BigInteger
        // outside int range keeps only its low 32 bits.
        return ((Number)getAttributeValue(type)).intValue();
    }

    public BigInteger getBigIntegerAttributeValue(int type) throws PKCS11Exception
    {
        return (BigInteger)getAttributeValue(type);
    }

    public byte[] getByteArrayAttributeValue(int type) throws PKCS11Exception
    {
        return (byte[])getAttributeValue(type);
    }

    public String getStringAttributeValue(int type) throws PKCS11Exception
    {
        return (String)getAttributeValue(type);
    }
}
