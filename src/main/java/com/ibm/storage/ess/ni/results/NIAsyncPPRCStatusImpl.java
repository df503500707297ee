package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCMasterInfo;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Global Mirror status of an LSS: the master of each of its sessions.
 */
public class NIAsyncPPRCStatusImpl extends NIResultImpl implements NIAsyncPPRCStatus {

	private static final long serialVersionUID = 1L;

	private final Map<NISessionID, NIAsyncPPRCMasterInfo> masters;

	private final boolean inaccessibleData;

	public NIAsyncPPRCStatusImpl(boolean successful, long code, Map<NISessionID, NIAsyncPPRCMasterInfo> masters,
			boolean inaccessibleData) {
		super(successful, code);
		// Copied, so later changes to the caller's map do not show here, and session order is
		// kept. A null map throws here.
		this.masters = new LinkedHashMap<NISessionID, NIAsyncPPRCMasterInfo>(masters);
		this.inaccessibleData = inaccessibleData;
	}

	public int getNumberOfMasters() {
		// Counts the sessions that have a master entry.
		return masters.size();
	}

	/**
	 * @return the master of the session, null when the LSS is in no such session
	 */
	public NIAsyncPPRCMasterInfo getPPRCMasterInfo(NISessionID sessionID) {
		// Also null for a null or unknown session id.
		return masters.get(sessionID);
	}

	public boolean inaccessibleData() {
		return inaccessibleData;
	}
}
