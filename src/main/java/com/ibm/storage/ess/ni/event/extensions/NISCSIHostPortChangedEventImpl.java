package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * A SCSI host port was changed; the event carries the port as it is now.
 */
public class NISCSIHostPortChangedEventImpl extends NISCSIHostPortEventImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setData has run.
	 */
	private NISCSIHostPort resource;

	public NISCSIHostPort getResourceID() {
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
		resource = extractNISCSIHostPort(byteArray, 20, false);
	}
}
