/*
 * Reports a Global Mirror out-of-sync check through the base class's success flag and completion
 * code alone, with no fields of its own.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIXDCOutOfSyncStatus;

/**
 * Out-of-sync state of a Global Mirror session.
 */
public class NIXDCOutOfSyncStatusImpl extends NIResultImpl implements NIXDCOutOfSyncStatus {

	private static final long serialVersionUID = 1L;

	public NIXDCOutOfSyncStatusImpl(boolean successful, long code) {
		super(successful, code);
	}
}
