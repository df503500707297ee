package com.ibm.storage.ess.ni.util;

/**
 * An element was offered to a queue that holds its maximum number of elements.
 */
public class NIQueueFullException extends Exception {

	/**
	 * Kept fixed so serialized instances stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
}
