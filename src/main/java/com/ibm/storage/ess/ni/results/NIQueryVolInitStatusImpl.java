package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * Outcome of a volume initialization query: the volume and the extent value its relationship
 * entry reports (-1 when there is none).
 */
public class NIQueryVolInitStatusImpl extends NIResultImpl implements NIQueryVolInitStatus {

	private static final long serialVersionUID = 1L;

	private final NIVolumeID volume;

	private final int extent;

	/**
	 * The extent is meaningful only for a successful query.
	 */
	public NIQueryVolInitStatusImpl(boolean successful, long code, NIVolumeID volume, int extent) {
		super(successful, code);
		this.volume = volume;
		this.extent = extent;
	}

	/**
	 * On failure only the volume and the code print; extent is left out.
	 */
	public String toString() {
		return volume + (isSuccessful() ? ": extent " + extent : ": failed with code 0x" + Integer.toHexString(getCode()));
	}
}
