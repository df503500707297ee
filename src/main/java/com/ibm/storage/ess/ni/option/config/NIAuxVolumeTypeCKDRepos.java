/*
 * Singleton auxiliary volume type, used through its Option constant; the inherited toString prints
 * NIAuxVolumeTypeCKDRepos.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Count key data space efficient repository.
 */
public final class NIAuxVolumeTypeCKDRepos extends NIAuxVolumeType {

	private static final long serialVersionUID = 1L;

	public static final NIAuxVolumeTypeCKDRepos Option = new NIAuxVolumeTypeCKDRepos();

	private NIAuxVolumeTypeCKDRepos() {
	}
}
