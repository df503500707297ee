package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionVolumeInfo;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * A Global Mirror session of an LSS, its status and its volumes in that LSS.
 */
public class NIXDCSessionInfoImpl implements NIXDCSessionInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final NISessionID sessionID;

	private final int sessionStatus;

	private final Vector<NIXDCSessionVolumeInfo> volumes;

	/**
	 * The copy shields this object from later changes to the caller's list. A null list throws
	 * NullPointerException.
	 */
	public NIXDCSessionInfoImpl(NISessionID sessionID, int sessionStatus, List<NIXDCSessionVolumeInfo> volumes) {
		this.sessionID = sessionID;
		this.sessionStatus = sessionStatus;
		this.volumes = new Vector<NIXDCSessionVolumeInfo>(volumes);
	}

	public NISessionID getSessionID() {
		return sessionID;
	}

	public int getSessionStatus() {
		return sessionStatus;
	}

	/**
	 * @return the information of the volume, null when it is no member of the session
	 */
	public NIXDCSessionVolumeInfo getXDCSessionVolumeInfo(NIVolumeID volume) {
		// This is a linear search that returns the first entry whose volume equals the argument.
		for (NIXDCSessionVolumeInfo info : volumes) {
			if (info.getVolume().equals(volume)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The enumeration follows the order of the list given to the constructor.
	 */
	public Enumeration<NIXDCSessionVolumeInfo> getXDCSessionVolumeInfoEnumeration() {
		return Collections.enumeration(volumes);
	}
}
