package com.ibm.storage.ess.ni.option.config;

/**
 * Unassign the rank, moving its extents to the other ranks of the pool.
 */
public final class NIUnassignWithDepopRank extends NIUnassignRankOption {

	private static final long serialVersionUID = 1L;

	public static final NIUnassignWithDepopRank option = new NIUnassignWithDepopRank();

	/**
	 * Private, so only this class can construct it, once, for option.
	 */
	private NIUnassignWithDepopRank() {
	}
}
