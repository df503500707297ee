/*
 * Unchecked exception that carries an int reason; getMessage appends the reason to a fixed text.
 */
package com.ibm.sslite;

public class StoreException extends RuntimeException {
    
	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	public int reason;

	/**
	 * The stores use ERR_GENERAL for refused calls and ERR_BAD_FORMAT when load cannot parse its
	 * input.
	 */
	public static final int ERR_GENERAL = 1;
	public static final int ERR_BAD_FORMAT = 2;
	public static final int ERR_CHECKSUM = 3;
	public static final int ERR_10 = 10;
	public static final int ERR_11 = 11;
	public static final int ERR_12 = 12;
	public static final int ERR_13 = 13;
	public static final int ERR_14 = 14;
	public static final int ERR_15 = 15;
	public static final int ERR_20 = 20;
	public static final int ERR_21 = 21;
	public static final int ERR_22 = 22;
	public static final int ERR_23 = 23;
	public static final int ERR_24 = 24;
	public static final int ERR_25 = 25;
	public static final int ERR_26 = 26;

	public StoreException() {
		// An empty object
	}
	
	public StoreException(int reason) {
		this.reason = reason;
	}

    public String getMessage() {
        return unscramble("") + reason;
    }

    /**
     * XORs each char with a five-value key chosen by position, i % 5.
     */
    private static String unscramble(String out)  {
        char[] in = out.toCharArray();
        int length = in.length;
        int i = 0;
        do {
            in[i] ^= i%5 == 1? 84 : (i%5 == 2? 9 : (i%5 == 3 ? 72 : (i%5 == 4? 12 : 96)));
        } while (++i < length);
        return new String(in);
    }
    
}
