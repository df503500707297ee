package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Several global mirror session events sent as one. The library has no layout for its record, so
 * it carries none of the events it holds and the event processor takes it as a single event.
 */
public class NISessionEventHolder extends NIEventImpl {

	/**
	 * Kept fixed so instances serialized earlier still deserialize with this class.
	 */
	private static final long serialVersionUID = 1L;
}
