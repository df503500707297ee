package com.ibm.storage.ess.ni.exception;

/**
 * The server failed in a way it cannot name.
 */
public class NIUnknownServerException extends NIServerException {

	private static final long serialVersionUID = 1L;

	public NIUnknownServerException(int completionStatus) {
		// Only the completion status is passed on, with no additional information.
		super(completionStatus);
	}
}
