package com.ibm.storage.ess.ni.option;

import java.io.Serializable;

/**
 * Option family for asynchronous PPRC (Global Mirror) session requests: each option of the family is a singleton subclass held in its
 * <code>Option</code> constant, so options compare by identity and print their name.
 */
public abstract class NIAsyncPPRC implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	protected NIAsyncPPRC(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
