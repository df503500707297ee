package com.ibm.storage.ess.ni.option.config;

/**
 * Reserve the rank, stopping a depopulation of it.
 */
public final class NIReserveWithDepopStop extends NIReserveRankOption {

	private static final long serialVersionUID = 1L;

	public static final NIReserveWithDepopStop option = new NIReserveWithDepopStop();

	/**
	 * Private, so only this class can construct it, once, for option.
	 */
	private NIReserveWithDepopStop() {
	}
}
