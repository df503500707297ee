package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A code level, given as its numeric parts from the most significant on.
 */
public class NIVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int[] version;

	public NIVersion(int[] version) {
		// Cloned here and in getVersion, so no caller can change the stored parts; a null array
		// throws.
		this.version = version.clone();
	}

	public int[] getVersion() {
		return version.clone();
	}

	/**
	 * Prints the parts as a list, e.g. <code>[7, 5, 1]</code>.
	 */
	public String toString() {
		return Arrays.toString(version);
	}
}
