package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * A resource group was changed; the event carries the group as it is now.
 */
public class NIResourceGroupChangedEventImpl extends NIResourceGroupEventImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setData has run.
	 */
	private NIResourceGroup resource;

	public NIResourceGroup getResourceID() {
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
		resource = extractResourceGroup(byteArray, 20);
	}
}
