package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * A volume of a Global Mirror session.
 */
public interface NIXDCSessionVolumeInfo {

	/**
	 * Identifier of the volume this entry describes.
	 */
	public NIVolumeID getVolume();
}
