package com.ibm.storage.ess.ni.exception;

/**
 * The transport refused to carry a request for the connected user.
 */
public class NIUnauthorizedAccessException extends Exception {

	/**
	 * Fixed id; changing it stops earlier serialized exceptions from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	public NIUnauthorizedAccessException(String message) {
		super(message);
	}
}
