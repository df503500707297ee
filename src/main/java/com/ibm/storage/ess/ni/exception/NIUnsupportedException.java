package com.ibm.storage.ess.ni.exception;

/**
 * The request is not supported by the server or the storage system.
 */
public class NIUnsupportedException extends NIServerException {

	private static final long serialVersionUID = 1L;

	public NIUnsupportedException() {
		// Without a given completion status the exception carries 0.
		this(0, null);
	}

	public NIUnsupportedException(String additionalInfo) {
		this(0, additionalInfo);
	}

	public NIUnsupportedException(int completionStatus, String additionalInfo) {
		super(completionStatus, additionalInfo);
	}
}
