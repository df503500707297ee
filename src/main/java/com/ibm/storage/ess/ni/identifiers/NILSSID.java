package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a logical subsystem of a storage image, e.g. <code>IBM.2107-7502301/10</code>.
 */
public class NILSSID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int lssNumber;

	private final int ssid;

	public NILSSID(NIESSID ess, int lssNumber) {
		// SSID defaults to 0; ids that differ only in SSID are equal, since the SSID is not
		// printed.
		this(ess, lssNumber, 0);
	}

	public NILSSID(NIESSID ess, int lssNumber, int ssid) {
		super(ess);
		this.lssNumber = lssNumber;
		this.ssid = ssid;
	}

	public int getLSSNumber() {
		return lssNumber;
	}

	public int getSSID() {
		return ssid;
	}

	/**
	 * The SSID is no part of the id: it prints as the image id and the two hex digits of the LSS.
	 */
	public String toString() {
		return getESS() + "/" + hex(lssNumber, 2);
	}
}
