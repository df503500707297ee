package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an auxiliary volume of a storage image, e.g. <code>IBM.2107-7502301/0003</code>.
 */
public class NIAuxVolumeID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int number;

	public NIAuxVolumeID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getAuxVolumeNumber() {
		return number;
	}

	/**
	 * @return the number, as an auxiliary volume takes one of the numbers of the volumes
	 */
	public int getVolNumber() {
		return number;
	}

	public String toString() {
		// Four hex digits with no LSS split: 0x1090 prints as 1090, just as a volume id does.
		return getESS() + "/" + hex(number, 4);
	}
}
