package com.ibm.storage.ess.ni.option.config;

import java.io.Serializable;

/**
 * Option family of states requested for an I/O port: each option of the family is a singleton subclass held in its
 * <code>Option</code> constant, so options compare by identity and print the simple name of their class.
 */
public abstract class NIRequestedPortState implements Serializable {

	private static final long serialVersionUID = 1L;

	protected NIRequestedPortState() {
	}

	/**
	 * Each subclass inherits this and prints as its own simple class name, not this one.
	 */
	public String toString() {
		return getClass().getSimpleName();
	}
}
