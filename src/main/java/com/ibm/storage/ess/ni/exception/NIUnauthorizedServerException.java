package com.ibm.storage.ess.ni.exception;

/**
 * The connected user is not allowed to make the request.
 */
public class NIUnauthorizedServerException extends NIServerException {

	private static final long serialVersionUID = 1L;

	public NIUnauthorizedServerException(int completionStatus) {
		this(completionStatus, null);
	}

	public NIUnauthorizedServerException(int completionStatus, String additionalInfo) {
		super(completionStatus, additionalInfo);
	}
}
