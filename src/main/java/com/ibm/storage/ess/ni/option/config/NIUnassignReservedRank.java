/*
 * Singleton rank unassign option, reached through the lowercase option constant, not Option.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Unassign a reserved rank.
 */
public final class NIUnassignReservedRank extends NIUnassignRankOption {

	private static final long serialVersionUID = 1L;

	public static final NIUnassignReservedRank option = new NIUnassignReservedRank();

	private NIUnassignReservedRank() {
	}
}
