package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;

/**
 * Outcome of a query of the HARD extents of one volume, with the extents found.
 */
public class NIQueryVolumeHARDResultImpl extends NIResultImpl implements NIQueryVolumeHARDResult {

	private static final long serialVersionUID = 1L;

	private final NIVolumeHARDData volumeHARDData;

	/**
	 * The data may be null. String concatenation then prints "null".
	 */
	public NIQueryVolumeHARDResultImpl(NIVolumeHARDData volumeHARDData, boolean successful, long code) {
		super(successful, code);
		this.volumeHARDData = volumeHARDData;
	}

	/**
	 * On success the text is just the data's own toString.
	 */
	public String toString() {
		return volumeHARDData + (isSuccessful() ? "" : ", failed with code 0x" + Integer.toHexString(getCode()));
	}
}
