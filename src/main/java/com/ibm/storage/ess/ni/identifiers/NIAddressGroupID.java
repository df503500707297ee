package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an address group of a storage image.
 */
public class NIAddressGroupID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int number;

	public NIAddressGroupID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getAddressGroupNumber() {
		return number;
	}

	public String toString() {
		// Decimal and unpadded: group 12 prints as /G12 and sorts before /G2.
		return getESS() + "/G" + number;
	}
}
