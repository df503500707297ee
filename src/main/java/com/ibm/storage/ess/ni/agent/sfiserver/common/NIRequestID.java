package com.ibm.storage.ess.ni.agent.sfiserver.common;

/**
 * Hands out the tag IDs of outstanding requests.
 */
public class NIRequestID {

	private int last;

	/**
	 * @return the next tag ID, from 1 up; after the largest int it starts at 1 again
	 */
	public synchronized Integer generateRequestID() {
		// Wraps to 1, not to the smallest int, so a tag is never 0 or negative.
		last = last == Integer.MAX_VALUE ? 1 : last + 1;
		return new Integer(last);
	}
}
