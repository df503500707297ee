package com.ibm.storage.ess.ni.option;

import java.io.Serializable;

/**
 * Option family for PPRC pair suspend requests: each option of the family is a singleton subclass held in its
 * <code>Option</code> constant, so options compare by identity and print their name.
 */
public abstract class NIPPRCSuspend implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	protected NIPPRCSuspend(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
