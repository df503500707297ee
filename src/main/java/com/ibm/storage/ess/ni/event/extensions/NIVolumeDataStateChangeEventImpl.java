package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * The data state of a volume changed; the event carries the volume as it is now.
 */
public class NIVolumeDataStateChangeEventImpl extends NIVolumeEventImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setData has run.
	 */
	private NIVolume resource;

	public NIVolume getResourceID() {
		return this.resource;
	}

	/**
	 * Byte zero tells the byte order; the record starts at offset 20.
	 */
	public void setData(byte[] eventData) {
		NIByteArray byteArray = new NIByteArray(eventData);
		// The byte order is set first, because the extract below reads every multi-byte field with
		// it.
		byteArray.setBigEndian(byteArray.extractBooleanZeroTrue(0));
		resource = extractNIVolume(byteArray, 20, false);
	}
}
