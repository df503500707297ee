package com.ibm.storage.ess.ni.option;

import java.io.Serializable;

/**
 * Option family for PPRC path establish requests: each option of the family is a singleton subclass held in its
 * <code>Option</code> constant, so options compare by identity and print their name.
 */
public abstract class NIPPRCEstablishPath implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	protected NIPPRCEstablishPath(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
