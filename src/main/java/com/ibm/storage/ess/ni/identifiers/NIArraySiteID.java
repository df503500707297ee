package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an array site of a storage image, e.g. <code>IBM.2107-7502301/S3</code>.
 */
public class NIArraySiteID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int number;

	public NIArraySiteID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getArraySiteNumber() {
		return number;
	}

	public String toString() {
		// Decimal and unpadded, so S10 sorts before S3 in compareTo.
		return getESS() + "/S" + number;
	}
}
