package com.ibm.storage.ess.ni.event;

import com.ibm.storage.ess.ni.application.event.NIEvent;

import java.io.Serializable;

/**
 * Base of the library's events. A subclass lists the listener types its event goes to and reads
 * its own record in setData.
 */
public class NIEventImpl implements NIEvent, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The listener types the event goes to, most specific first; the base event has none.
	 */
	public Class[] getListenerTypes() {
		// A new empty array on each call, never null.
		return new Class[0];
	}

	/**
	 * Reads the event's record as the server sent it; the base event carries no data.
	 */
	public void setData(byte[] eventData) {
	}

	/**
	 * The events a holder event carries, or null for an event that holds no others.
	 */
	public NIEventImpl[] getSubEvents() {
		// Null rather than an empty array marks an event that holds no others.
		return null;
	}
}
