package com.ibm.storage.ess.ni.eventManager.common;

import java.lang.reflect.Constructor;

/**
 * One entry of the event factory: an event type and the constructor of its event class.
 */
public class NIEventFactoryElement {

	private NIEventType eventType;

	/**
	 * Must be a no-argument constructor of an NIEventImpl subclass, as createEvent calls it bare
	 * and casts the result.
	 */
	private Constructor constructor;

	public void setEventType(NIEventType eventType) {
		this.eventType = eventType;
	}

	public void setConstructor(Constructor constructor) {
		this.constructor = constructor;
	}

	public Constructor getConstructor() {
		return constructor;
	}
}
