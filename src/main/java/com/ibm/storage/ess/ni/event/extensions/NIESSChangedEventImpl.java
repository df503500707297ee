package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * A storage image was changed; the event carries the image as it is now.
 */
public class NIESSChangedEventImpl extends NIESSEventImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setData has run.
	 */
	private NIESS resource;

	public NIESS getResourceID() {
		return this.resource;
	}

	/**
	 * Byte zero tells the byte order; the record starts at offset 20.
	 */
	public void setData(byte[] eventData) {
		NIByteArray byteArray = new NIByteArray(eventData);
		// The order is set first, because the extract at offset 20 reads every multi-byte field
		// with it.
		byteArray.setBigEndian(byteArray.extractBooleanZeroTrue(0));
		resource = extractNIESS(byteArray, 20, false);
	}
}
