/*
 * Standalone singleton that belongs to no option family; callers pass its Option constant.
 */
package com.ibm.storage.ess.ni.option.config;

import java.io.Serializable;

/**
 * Volume sizes given in 512-byte blocks.
 */
public final class NIVolumeSizeTypeBlocks implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final NIVolumeSizeTypeBlocks Option = new NIVolumeSizeTypeBlocks();

	private NIVolumeSizeTypeBlocks() {
	}

	/**
	 * Prints NIVolumeSizeTypeBlocks, the same simple-name form the option families use.
	 */
	public String toString() {
		return getClass().getSimpleName();
	}
}
