package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import java.util.Enumeration;

/**
 * A Global Mirror session of an LSS and its volumes.
 */
public interface NIXDCSessionInfo {

	public NISessionID getSessionID();

	public int getSessionStatus();

	/**
	 * The entry of the given volume in this session.
	 */
	public NIXDCSessionVolumeInfo getXDCSessionVolumeInfo(NIVolumeID volume);

	/**
	 * One entry for each volume of the session.
	 */
	public Enumeration<NIXDCSessionVolumeInfo> getXDCSessionVolumeInfoEnumeration();
}
