package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an array of a storage image, e.g. <code>IBM.2107-7502301/A3</code>.
 */
public class NIArrayID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int number;

	public NIArrayID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getArrayNumber() {
		return number;
	}

	public String toString() {
		// Decimal and unpadded, so A10 sorts before A3 in compareTo.
		return getESS() + "/A" + number;
	}
}
