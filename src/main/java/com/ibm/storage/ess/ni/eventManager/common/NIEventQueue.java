package com.ibm.storage.ess.ni.eventManager.common;

import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.util.NIQueue;
import com.ibm.storage.ess.ni.util.NIQueueFullException;

/**
 * The events an agent has received, for its components to read in order.
 */
public class NIEventQueue extends NIQueue {

	private static final int SIZE = 1024;

	/**
	 * Handed to NIQueue with SIZE; as a fraction of 1024 entries, 0.25 is 256.
	 */
	private static final double REDUCTION_PERCENT = 0.25D;

	public NIEventQueue() {
		super(SIZE, REDUCTION_PERCENT);
	}

	public void enqueueEvent(NIEventImpl event) throws NIQueueFullException {
		enqueue(event);
	}

	public void clearEvents() {
		clear();
	}
}
