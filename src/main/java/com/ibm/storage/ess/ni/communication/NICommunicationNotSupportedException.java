package com.ibm.storage.ess.ni.communication;

/**
 * The transport cannot carry the request it was given.
 */
public class NICommunicationNotSupportedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message says what the transport could not carry.
	 */
	public NICommunicationNotSupportedException(String message) {
		super(message);
	}
}
