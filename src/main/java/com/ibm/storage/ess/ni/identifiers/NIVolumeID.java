package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a volume, e.g. <code>IBM.2107-7502301/1090</code> for volume 0x90 of LSS 0x10.
 */
public class NIVolumeID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int lssNumber;

	private final int volNumber;

	private final int baseVolumeNum;

	/** the LSS id given, which may carry more than the LSS number (its SSID) */
	private NILSSID lss;

	/**
	 * @param volume four hex digits, the LSS number followed by the volume number in it
	 * @throws IllegalArgumentException when the volume is not four hex digits
	 */
	public NIVolumeID(NIESSID ess, String volume) {
		super(ess);
		if (volume == null || volume.length() != 4) {
			throw new IllegalArgumentException("Not a volume number: " + volume);
		}
		// Parsed as hex, so "1090" gives 0x1090, which is LSS 0x10 and volume 0x90; non-hex text
		// throws NumberFormatException.
		int number = Integer.parseInt(volume, 16);
		this.lssNumber = number >> 8;
		this.volNumber = number & 0xFF;
		this.baseVolumeNum = -1;
	}

	public NIVolumeID(NILSSID lss, int volNumber) {
		this(lss, volNumber, -1);
	}

	/**
	 * An alias volume is named by its own number; the base volume it stands for is carried along
	 * but is not part of the id's text, so it does not change which volume the id names.
	 *
	 * @param baseVolumeNum the number in the LSS of the base volume of an alias volume, -1 for
	 *            none
	 */
	public NIVolumeID(NILSSID lss, int volNumber, int baseVolumeNum) {
		super(lss.getESS());
		this.lssNumber = lss.getLSSNumber();
		this.volNumber = volNumber;
		this.baseVolumeNum = baseVolumeNum;
		this.lss = lss;
	}

	/**
	 * @return the number in the LSS of the base volume of an alias volume, -1 for none
	 */
	public int getBaseVolumeNum() {
		return baseVolumeNum;
	}

	public NILSSID getLSS() {
		// An id built from a string keeps no LSS id, so a new one is made with SSID 0.
		return lss != null ? lss : new NILSSID(getESS(), lssNumber);
	}

	/**
	 * @return the number of the volume within its LSS
	 */
	public int getVolNumber() {
		return volNumber;
	}

	public String toString() {
		// Base volume and SSID are left out, so an alias id and a plain id of the same number are
		// equal.
		return getESS() + "/" + hex(lssNumber, 2) + hex(volNumber, 2);
	}
}
