/*
 * Result interface giving a master count, per-session master details and a data-accessibility
 * flag.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NISessionID;

/**
 * Global Mirror status of an LSS.
 */
public interface NIAsyncPPRCStatus extends NIResult {

	public int getNumberOfMasters();

	/**
	 * The returned info names the master by plant, CU sequence number and LSS.
	 */
	public NIAsyncPPRCMasterInfo getPPRCMasterInfo(NISessionID sessionID);

	public boolean inaccessibleData();
}
