package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a resource group of a storage image.
 */
public class NIResourceGroupID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int number;

	public NIResourceGroupID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getResourceGroupNumber() {
		return number;
	}

	public String toString() {
		// Decimal and unpadded: RG10 sorts before RG2.
		return getESS() + "/RG" + number;
	}
}
