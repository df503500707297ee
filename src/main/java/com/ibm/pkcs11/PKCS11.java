package com.ibm.pkcs11;

/**
 * This abstract class represents access to an underlying PKCS#11 library.  
 * It is used as a base class by the library-specific implementations.
 */
public abstract class PKCS11
{
    //-------------------------------------------------------------------
    // Protected constructor
    //-------------------------------------------------------------------

    /**
     * Construct the <code>PKCS11</code> object.
     */
    protected PKCS11() { }

    //-------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------

    /**
     * Initialize the PKCS#11 library and/or implementation.  In this class
     * <code>libInitialize</code> does nothing.
     *
     * @throws PKCS11Exception if the actual library initialization step
     * (where implemented) throws an exception.
     */
    public void libInitialize() throws PKCS11Exception { }

    /**
     * Clean up and terminate access to the PKCS#11 library and/or
     * implementation.  In this class <code>libFinalize</code> does nothing.
     *
     * @throws PKCS11Exception if any actual library finalization step 
     * (where implemented) throws an exception.
     */
    public void libFinalize() throws PKCS11Exception { }
   
    /**
     * Get general information about this PKCS#11 implementation.
     *
     * <p>See {@link PKCS11Info#toString() PKCS11Info.toString} for more 
     * information.</p>
     *
     * @return <code>PKCS11Info</code> object containing information about
     *         the PKCS11 implementation.
     * @throws PKCS11Exception
     *         This is a general exception signifying some problem with the 
     *         execution of the function.  Check the contained string to 
     *         determine the exact nature of the problem.
     */
    public abstract PKCS11Info getInfo() throws PKCS11Exception;

    /**
     * Get list of available slots.
     *
     * <p>If you are calling this method from an application, it is suggested
     * that you use {@link #getFirstTokenSlot getFirstTokenSlot}.
     * 
     * @param tokenPresent
     *        filtering reflecting whether the list is to contain only slots 
     *        with a present token (<code>true</code>), or if all slots are 
     *        to be returned (<code>false</code>). 
     * @return an array of slots available in the system.
     * @throws PKCS11Exception
     *         This is a general exception signifying some problem with the 
     *         execution of the function.  Check the contained string to 
     *         determine the exact nature of the problem.
     */
    public abstract PKCS11Slot[] getSlotList(boolean tokenPresent) 
        throws PKCS11Exception;

    /**
     * Get the first slot available in the system that has a token present.
     *
     * @return The first slot available in the system that has a token 
     *         present.  If there is none, <code>null</code> is returned.
     * @throws PKCS11Exception
     *         This is a general exception signifying some problem with 
     *         the execution of the function.  Check the contained string
     *         to determine the exact nature of the problem.
     */
    public PKCS11Slot getFirstTokenSlot() throws PKCS11Exception
    {
        PKCS11Slot slots[] = getSlotList(true);
        if (slots.length > 0) {
            return slots[0];
        } else {
            return null;
        }
    }

    /**
     * Wait for a slot event (token insertion, removal, etc.) to occur.  If 
     * <code>blocking</code> is true this method will not return until an 
     * event has occurred.
     *
     * @param blocking
     *        signifies if the call is to block like a traditional Java call.
     * @return the slot which experienced an event
     * @throws PKCS11Exception if an error occurred.
     */
    public abstract PKCS11Slot waitForSlotEvent(boolean blocking) 
        throws PKCS11Exception;

    /**
     * Same functionality as getInfo().toString().  If an error occurs 
     * a RuntimeException is thrown.
     *
     * @return a String holding the output from getInfo().
     */
    public String toString()
    {
        try {
            return getInfo().toString();
        } catch (PKCS11Exception ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Calls libFinalize when this object is finalized.
     */
    protected void finalize()
    {
        try {
            libFinalize();
        } catch (Throwable e) {
            // Ignore exceptions thrown by libFinalize
        }
    }

    // Used to convert flags to strings
    // Tries each flag in turn
    static String flagsToString(int flags, int[] flagsArray, 
        String[] flagsArrayStr, String separator)
    {
        if (flags == 0) {
            return decodeLiteral("");
        }

        StringBuffer result = new StringBuffer(64);
        String sep = "";

        for (int i = 0; i < flagsArray.length; i++) {
            if ((flagsArray[i] & flags) != 0) {
                result.append(sep);
                result.append(flagsArrayStr[i]);
                sep = separator;
                flags &= ~(flagsArray[i]);
            }
        }

        if (flags != 0) {
            result.append(sep);
            result.append(decodeLiteral("")); 
            result.append(Integer.toString(flags, 16));
        }
        return result.toString();
    }

    // Used to convert versions to String forms
    static String versionString(int firmwareVersion)
    {
        StringBuffer s = new StringBuffer();
        s.append(firmwareVersion >> 8);             // Major
        s.append(".");
        s.append(  (firmwareVersion & 0xFF) / 10);  // Minor
        if ((firmwareVersion & 0xFF) % 10 != 0) {
            s.append((firmwareVersion & 0xFF) % 10);
        }

        return s.toString();
    }    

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
		    mask = 35;
		    break;

		case 1:
		    mask = 31;
		    break;

		case 2:
		    mask = 14;
		    break;

		case 3:
		    mask = 62;
		    break;

		default:
		    mask = 103;
		    break;
	    }
	    buf[off] = (char)(buf[off] ^ mask);
	}
	while (++off != len);
	return new String(buf);
    }


}
