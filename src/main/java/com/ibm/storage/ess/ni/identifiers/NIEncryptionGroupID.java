package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an encryption group of a storage image.
 */
public class NIEncryptionGroupID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int id;

	public NIEncryptionGroupID(NIESSID ess, int id) {
		super(ess);
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public String toString() {
		// Decimal with no letter, e.g. /1; equality still needs the same class.
		return getESS() + "/" + id;
	}
}
