/*
 * Names a volume group of a storage image by number, printed in decimal after /V; equality and
 * ordering follow that text.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a volume group, e.g. <code>IBM.2107-7502301/V3</code>.
 */
public class NIVolumeGroupID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int number;

	public NIVolumeGroupID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getVolumeGroupNumber() {
		return number;
	}

	public String toString() {
		return getESS() + "/V" + number;
	}
}
