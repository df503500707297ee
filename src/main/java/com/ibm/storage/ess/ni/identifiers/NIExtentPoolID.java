/*
 * Names an extent pool of a storage image by number, such as IBM.2107-7502301/P3; equality, order
 * and hash follow that text.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an extent pool, e.g. <code>IBM.2107-7502301/P3</code>.
 */
public class NIExtentPoolID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final int number;

	public NIExtentPoolID(NIESSID ess, int number) {
		super(ess);
		this.number = number;
	}

	public int getExtentPoolNumber() {
		return number;
	}

	public String toString() {
		// The number prints in decimal without padding, so by text P10 sorts before P3.
		return getESS() + "/P" + number;
	}
}
