package com.ibm.storage.ess.ni.option;

import java.io.Serializable;

/**
 * Option family of options for creating IPsec certificates and connections: each option of the family is a singleton subclass held in its
 * <code>Option</code> constant, so options compare by identity and print the simple name of their class.
 */
public abstract class NIIPSecCreate implements Serializable {

	private static final long serialVersionUID = 1L;

	protected NIIPSecCreate() {
	}

	/**
	 * Prints the simple name of the subclass, e.g. NIIPSecCreateForce.
	 */
	public String toString() {
		return getClass().getSimpleName();
	}
}
