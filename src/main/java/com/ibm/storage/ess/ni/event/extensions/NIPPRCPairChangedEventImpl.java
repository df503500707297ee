package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * The state of a remote copy pair changed. The library has no layout for its record, so the event
 * carries none of its data.
 */
public class NIPPRCPairChangedEventImpl extends NIEventImpl {

	/**
	 * Fixed id; changing it stops earlier serialized events from deserializing.
	 */
	private static final long serialVersionUID = 1L;
}
