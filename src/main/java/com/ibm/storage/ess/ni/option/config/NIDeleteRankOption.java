package com.ibm.storage.ess.ni.option.config;

import java.io.Serializable;

/**
 * Option family of the ways a rank is deleted: each option of the family is a singleton subclass held in its
 * <code>option</code> constant, so options compare by identity and print the simple name of their class.
 */
public abstract class NIDeleteRankOption implements Serializable {

	private static final long serialVersionUID = 1L;

	protected NIDeleteRankOption() {
	}

	/**
	 * Subclasses inherit this, so NIDeleteRankWithoutExtents.option prints as
	 * NIDeleteRankWithoutExtents.
	 */
	public String toString() {
		return getClass().getSimpleName();
	}
}
