package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * A field replaceable unit of the hardware was changed; the one class serves every unit type. The
 * library has no layout for its record, so the event carries none of its data.
 */
public class NIFRUChangedEventImpl extends NIEventImpl {

	/**
	 * Kept fixed so instances serialized earlier still deserialize with this class.
	 */
	private static final long serialVersionUID = 1L;
}
