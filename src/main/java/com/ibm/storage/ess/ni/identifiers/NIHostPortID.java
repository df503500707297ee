package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an I/O port of a storage image, e.g. <code>IBM.2107-7502301/I0010</code>.
 */
public class NIHostPortID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int portID;

	public NIHostPortID(NIESSID ess, int portID) {
		super(ess);
		this.portID = portID;
	}

	public int getPortID() {
		return portID;
	}

	public String toString() {
		// At least four hex digits, so port 0x10 prints as I0010.
		return getESS() + "/I" + hex(portID, 4);
	}
}
