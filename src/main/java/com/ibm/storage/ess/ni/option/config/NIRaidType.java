package com.ibm.storage.ess.ni.option.config;

import java.io.Serializable;

/**
 * The RAID level of an array or rank, e.g. <code>5</code>, <code>6</code> or <code>10</code>.
 */
public class NIRaidType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String level;

	public NIRaidType(String level) {
		this.level = level;
	}

	public String getLevel() {
		return level;
	}

	public String toString() {
		// Prints e.g. RAID-5 for level 5; a null level prints as RAID-null.
		return "RAID-" + level;
	}
}
