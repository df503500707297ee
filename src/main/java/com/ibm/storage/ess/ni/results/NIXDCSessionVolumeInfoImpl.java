/*
 * Wraps one volume's identifier. NIXDCSessionInfoImpl finds an entry by calling equals on this
 * volume, so a null volume would make that lookup throw NullPointerException.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIXDCSessionVolumeInfo;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import java.io.Serializable;

/**
 * A volume of a Global Mirror session.
 */
public class NIXDCSessionVolumeInfoImpl implements NIXDCSessionVolumeInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final NIVolumeID volume;

	public NIXDCSessionVolumeInfoImpl(NIVolumeID volume) {
		this.volume = volume;
	}

	public NIVolumeID getVolume() {
		return volume;
	}
}
