package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an encryption key manager server, by its number.
 */
public class NIEKMServerID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int ekmNumber;

	public NIEKMServerID(int ekmNumber) {
		super(null);
		this.ekmNumber = ekmNumber;
	}

	public int getEKMNumber() {
		return ekmNumber;
	}

	public String toString() {
		// Only the number prints, in decimal, since the server belongs to no image.
		return Integer.toString(ekmNumber);
	}
}
