package com.ibm.hsg.sra.ct.error;

/**
 * Signals that an LSS already has the maximum number of volumes.
 */
public class LSSFullException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed message with no volume or LSS detail; callers needing context must log it themselves.
	 */
	public LSSFullException() {
		super("LSS already has the maximum number of volumes.");
	}

}
