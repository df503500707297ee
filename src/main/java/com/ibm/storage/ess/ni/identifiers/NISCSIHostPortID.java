/*
 * Names a SCSI host port of a storage image by number. Unlike NIHostPortID, the number prints in
 * decimal without padding after /I.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a SCSI host port, e.g. <code>IBM.2107-7502301/I3</code>.
 */
public class NISCSIHostPortID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int number;

	public NISCSIHostPortID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getPortNumber() {
		return number;
	}

	public String toString() {
		return getESS() + "/I" + number;
	}
}
