package com.ibm.storage.ess.ni.option;

import java.io.Serializable;

/**
 * Option family for PPRC pair terminate requests: each option of the family is a singleton subclass held in its
 * <code>Option</code> constant, so options compare by identity and print the simple name of their class.
 */
public abstract class NIPPRCTerminate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected so that only subclasses and this package can construct; each option subclass
	 * builds its single instance through it.
	 */
	protected NIPPRCTerminate() {
	}

	/**
	 * An option prints as the simple name of its class, e.g. <code>NIDataTypeBlock512</code>.
	 */
	public String toString() {
		return getClass().getSimpleName();
	}
}
