package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

/**
 * The I/O ports of a storage image a host port may log in through.
 */
public class NIPortMask implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String essType;

	private boolean allEnabled;

	/**
	 * @param essType machine type of the storage image the mask is for
	 */
	public NIPortMask(String essType) {
		this.essType = essType;
	}

	public void setAllEnabled(boolean allEnabled) {
		this.allEnabled = allEnabled;
	}

	public boolean isAllEnabled() {
		return allEnabled;
	}

	public String toString() {
		return essType + (allEnabled ? ": all I/O ports" : ": no I/O ports");
	}
}
