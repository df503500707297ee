/*
 * Singleton auxiliary volume type, used through its Option constant; the inherited toString prints
 * NIAuxVolumeTypeFBRepos.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block space efficient repository.
 */
public final class NIAuxVolumeTypeFBRepos extends NIAuxVolumeType {

	private static final long serialVersionUID = 1L;

	public static final NIAuxVolumeTypeFBRepos Option = new NIAuxVolumeTypeFBRepos();

	private NIAuxVolumeTypeFBRepos() {
	}
}
