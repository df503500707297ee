/*
 * Singleton rank reserve option; note its constant is the lowercase option, not Option.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Reserve the rank.
 */
public final class NIReserveNormalRank extends NIReserveRankOption {

	private static final long serialVersionUID = 1L;

	public static final NIReserveNormalRank option = new NIReserveNormalRank();

	private NIReserveNormalRank() {
	}
}
