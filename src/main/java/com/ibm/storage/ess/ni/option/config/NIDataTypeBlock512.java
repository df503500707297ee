package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block data in 512-byte blocks.
 */
public final class NIDataTypeBlock512 extends NIDataType {

	private static final long serialVersionUID = 1L;

	public static final NIDataTypeBlock512 Option = new NIDataTypeBlock512();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NIDataTypeBlock512() {
	}
}
