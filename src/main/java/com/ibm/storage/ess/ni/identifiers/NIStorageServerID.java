package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a storage server (a partition) of a storage image, by its number, e.g.
 * <code>IBM.2107-75FA121/0</code>.
 */
public class NIStorageServerID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int serverNumber;

	public NIStorageServerID(NIESSID ess, int serverNumber) {
		super(ess);
		this.serverNumber = serverNumber;
	}

	public String toString() {
		// Decimal with no letter, so server 0 prints as /0.
		return getESS() + "/" + serverNumber;
	}
}
