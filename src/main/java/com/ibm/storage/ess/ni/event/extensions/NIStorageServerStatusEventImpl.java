package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerStatusEvent;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * The state of a storage server changed; the agent's cache and freeze monitors act on it.
 */
public class NIStorageServerStatusEventImpl extends NIEventImpl implements NIStorageServerStatusEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setData runs, and getEventType reports that 0 as a warmstart.
	 */
	private int eventType;

	/**
	 * The kind of change; 0 is a warmstart.
	 */
	public int getEventType() {
		return eventType;
	}

	/**
	 * Byte zero tells the byte order. The record starts at offset 20 with the storage image id
	 * (18 bytes), as every resource record does; the event type follows it.
	 */
	public void setData(byte[] eventData) {
		NIByteArray byteArray = new NIByteArray(eventData);
		byteArray.setBigEndian(byteArray.extractBooleanZeroTrue(0));
		// Offset 38 is 20 plus the 18-byte image id; the int is read in the order set above.
		eventType = byteArray.extractInt(20 + 18);
	}
}
