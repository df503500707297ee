package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a rank of a storage image, e.g. <code>IBM.2107-7502301/R3</code>.
 */
public class NIRankID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int rankNumber;

	public NIRankID(NIESSID ess, int rankNumber) {
		super(ess);
		this.rankNumber = rankNumber;
	}

	public int getRankNumber() {
		return rankNumber;
	}

	public String toString() {
		// Decimal and unpadded: R10 sorts before R2.
		return getESS() + "/R" + rankNumber;
	}
}
