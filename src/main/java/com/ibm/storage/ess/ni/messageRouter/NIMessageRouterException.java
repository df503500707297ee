package com.ibm.storage.ess.ni.messageRouter;

/**
 * A failure of the message router, with the router's error value.
 */
public class NIMessageRouterException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Values used here: -1 closed channel, -3 channel in use, -4 bad node data file.
	 */
	private final int mrErrorValue;

	public NIMessageRouterException(int mrErrorValue, String message) {
		super(message);
		this.mrErrorValue = mrErrorValue;
	}

	public int getMRErrorValue() {
		return mrErrorValue;
	}
}
