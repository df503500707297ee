/*
 * Singleton option of the PPRC path establish family, used through its Option constant; it prints
 * NIPPRCEstablishPathDoNotCreateIfPathExists via the inherited toString.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Leaves an existing path as it is.
 */
public final class NIPPRCEstablishPathDoNotCreateIfPathExists extends NIPPRCEstablishPath {

	private static final long serialVersionUID = 1L;

	public static final NIPPRCEstablishPathDoNotCreateIfPathExists Option = new NIPPRCEstablishPathDoNotCreateIfPathExists();

	private NIPPRCEstablishPathDoNotCreateIfPathExists() {
	}
}
