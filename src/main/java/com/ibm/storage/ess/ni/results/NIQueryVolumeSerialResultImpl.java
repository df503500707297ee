package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.identifiers.NILSSID;

import java.util.Map;

/**
 * The serial numbers of the volumes of an LSS.
 */
public class NIQueryVolumeSerialResultImpl extends NIResultImpl implements NIQueryVolumeSerialResult {

	private static final long serialVersionUID = 1L;

	private final NILSSID lss;

	private final Map serials;

	/**
	 * @param serials the serial number of each volume id, or null
	 */
	public NIQueryVolumeSerialResultImpl(NILSSID lss, Map serials, boolean successful, long code) {
		super(successful, code);
		this.lss = lss;
		this.serials = serials;
	}

	/**
	 * Unlike the other results, success is not printed; only the code is.
	 */
	public String toString() {
		return "NIQueryVolumeSerialResult: [lss = " + lss + ", serials = " + serials + ", code = " + getCode() + "]";
	}
}
