package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a virtual rank of a storage image, e.g. <code>IBM.2107-7502301/VR3</code>.
 */
public class NIVirtualRankID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int number;

	public NIVirtualRankID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getRankNumber() {
		return number;
	}

	public String toString() {
		// Decimal and unpadded: VR10 sorts before VR2.
		return getESS() + "/VR" + number;
	}
}
