package com.ibm.storage.ess.ni.option.config;

/**
 * Delete the rank, which has no extents in use.
 */
public final class NIDeleteRankWithoutExtents extends NIDeleteRankOption {

	private static final long serialVersionUID = 1L;

	/**
	 * The constant is named option in lower case, unlike the Option of most families.
	 */
	public static final NIDeleteRankWithoutExtents option = new NIDeleteRankWithoutExtents();

	private NIDeleteRankWithoutExtents() {
	}
}
