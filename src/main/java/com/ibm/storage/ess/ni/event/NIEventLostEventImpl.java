package com.ibm.storage.ess.ni.event;

import java.util.Date;

/**
 * Tells the readers of an event queue that events were dropped at the given time.
 */
public class NIEventLostEventImpl extends NIEventImpl {

	private static final long serialVersionUID = 1L;

	private final Date date;

	private final short eventType;

	/**
	 * The server's report that events were lost: they were dropped by the time it arrives.
	 */
	public NIEventLostEventImpl() {
		// The time is when this object is made, with type 0.
		this(new Date(), (short) 0);
	}

	public NIEventLostEventImpl(Date date, short eventType) {
		this.date = date;
		this.eventType = eventType;
	}

	public String toString() {
		// Shows the type and time the loss was recorded.
		return "NIEventLostEvent[type " + eventType + " at " + date + "]";
	}
}
