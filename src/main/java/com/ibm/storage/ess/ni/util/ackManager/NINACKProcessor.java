package com.ibm.storage.ess.ni.util.ackManager;

/**
 * Handles a task whose ACK did not come: its deadline passed, or it was flushed.
 */
public interface NINACKProcessor {

	/**
	 * fromFlush tells a flushed task from one whose deadline passed.
	 */
	public void processNACK(NIACKTask task, boolean fromFlush);
}
