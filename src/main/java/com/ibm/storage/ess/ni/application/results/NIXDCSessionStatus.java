/*
 * Lists an LSS's Global Mirror sessions: enumerations walk their IDs and infos, while
 * getXDCSessionInfo looks one up by ID.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NISessionID;
import java.util.Enumeration;

/**
 * Global Mirror sessions of an LSS.
 */
public interface NIXDCSessionStatus extends NIResult {

	public Enumeration<NISessionID> getSessionIDs();

	public NIXDCSessionInfo getXDCSessionInfo(NISessionID sessionID);

	public Enumeration<NIXDCSessionInfo> getXDCSessionInfoEnumeration();

	public boolean inaccessibleData();
}
