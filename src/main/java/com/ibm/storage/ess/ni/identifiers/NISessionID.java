package com.ibm.storage.ess.ni.identifiers;

import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;

/**
 * Identifier of a Global Mirror session, printed as the session class and number in hex.
 */
public class NISessionID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int sessionClass;

	private final int sessionNumber;

	/**
	 * @param sessionClass the class of the session; the callers give 64
	 * @param sessionNumber the session number, 1 to 255
	 * @throws NIParameterInvalidServerException when the session number is out of range
	 */
	public NISessionID(int sessionClass, int sessionNumber) throws NIParameterInvalidServerException {
		super(null);
		// Only session numbers 1 to 255 are accepted; the class is not checked.
		if (sessionNumber < 1 || sessionNumber > 0xFF) {
			throw new NIParameterInvalidServerException(1, Integer.valueOf(sessionNumber), "Session number out of range");
		}
		this.sessionClass = sessionClass;
		this.sessionNumber = sessionNumber;
	}

	/**
	 * A session as the storage image numbers it in its bit maps.
	 */
	public NISessionID(int sessionNumber) {
		super(null);
		this.sessionClass = 0;
		this.sessionNumber = sessionNumber;
	}

	public int getSessionNumber() {
		return sessionNumber;
	}

	public String toString() {
		// Two hex digits each: class 64 and session 1 print as 4001; the one-argument form prints
		// 00 first.
		return hex(sessionClass, 2) + hex(sessionNumber, 2);
	}
}
