package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a disk drive module of a storage image by its serial number, e.g.
 * <code>IBM.2107-7502301/D0101</code>.
 */
public class NIStorageDeviceFRUID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final String serialNumber;

	public NIStorageDeviceFRUID(NIESSID ess, String serialNumber) {
		super(ess);
		this.serialNumber = serialNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String toString() {
		// The serial number prints as given, with no prefix or padding.
		return getESS() + "/" + serialNumber;
	}
}
