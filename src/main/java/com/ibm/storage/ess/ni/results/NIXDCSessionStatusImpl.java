/*
 * Holds the Global Mirror sessions of an LSS, keyed by session ID, plus a flag for inaccessible
 * data. getSessionIDs and getXDCSessionInfoEnumeration both walk the one map, so their entries
 * come in the same order.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionStatus;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Global Mirror sessions of an LSS, each with its session information.
 */
public class NIXDCSessionStatusImpl extends NIResultImpl implements NIXDCSessionStatus {

	private static final long serialVersionUID = 1L;

	private final Map<NISessionID, NIXDCSessionInfo> sessions;

	private final boolean inaccessibleData;

	public NIXDCSessionStatusImpl(boolean successful, long code, Map<NISessionID, NIXDCSessionInfo> sessions,
			boolean inaccessibleData) {
		super(successful, code);
		// Copying into a LinkedHashMap keeps the caller's iteration order and shields this result
		// from later changes to the caller's map. A null map throws NullPointerException here.
		this.sessions = new LinkedHashMap<NISessionID, NIXDCSessionInfo>(sessions);
		this.inaccessibleData = inaccessibleData;
	}

	public Enumeration<NISessionID> getSessionIDs() {
		return Collections.enumeration(sessions.keySet());
	}

	/**
	 * @return the information of the session, null when the LSS has no such session
	 */
	public NIXDCSessionInfo getXDCSessionInfo(NISessionID sessionID) {
		// The lookup relies on the equals and hashCode of NISessionID.
		return sessions.get(sessionID);
	}

	public Enumeration<NIXDCSessionInfo> getXDCSessionInfoEnumeration() {
		return Collections.enumeration(sessions.values());
	}

	public boolean inaccessibleData() {
		return inaccessibleData;
	}
}
