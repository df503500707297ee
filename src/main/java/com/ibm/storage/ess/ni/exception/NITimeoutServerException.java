package com.ibm.storage.ess.ni.exception;

/**
 * The request took longer than the server allows.
 */
public class NITimeoutServerException extends NIServerException {

	/**
	 * Fixed id; changing it stops earlier serialized exceptions from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	public NITimeoutServerException(int completionStatus, String additionalInfo) {
		super(completionStatus, additionalInfo);
	}
}
