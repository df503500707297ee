package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an I/O port of a storage image, printed as <code>I</code> and the interface id
 * (enclosure, adapter and port) in four hex digits.
 */
public class NIIOPortID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int interfaceID;

	public NIIOPortID(NIESSID ess, int interfaceID) {
		super(ess);
		this.interfaceID = interfaceID;
	}

	public String toString() {
		// Same text as an NIHostPortID of the same number, but not equal to it, since the class
		// differs.
		return getESS() + "/I" + hex(interfaceID, 4);
	}
}
