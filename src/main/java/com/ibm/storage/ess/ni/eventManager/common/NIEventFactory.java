package com.ibm.storage.ess.ni.eventManager.common;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Map;

/**
 * Makes events from the records the server sends, by the event type id.
 */
public class NIEventFactory {

	/**
	 * Must be set before createEvent runs, or the lookup throws NullPointerException.
	 */
	private Map factoryMap;

	public void setFactoryMap(Map factoryMap) {
		this.factoryMap = factoryMap;
	}

	/**
	 * A new event of the type's class holding the record's data.
	 *
	 * @return null when the type is not known
	 * @throws Exception when the event class cannot be made or cannot read the record
	 */
	public NIEventImpl createEvent(String type, byte[] eventData) throws Exception {
		NIEventFactoryElement element = (NIEventFactoryElement) factoryMap.get(type);
		if (element == null) {
			return null;
		}
		// A new instance per record, so no two events share state; the constructor must take no
		// arguments.
		NIEventImpl event = (NIEventImpl) element.getConstructor().newInstance();
		event.setData(eventData);
		return event;
	}
}
