package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a performance group of a storage image.
 */
public class NIPerformanceGroupID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int number;

	public NIPerformanceGroupID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getPerformanceGroupNumber() {
		return number;
	}

	public String toString() {
		// Decimal and unpadded: PG10 sorts before PG2.
		return getESS() + "/PG" + number;
	}
}
