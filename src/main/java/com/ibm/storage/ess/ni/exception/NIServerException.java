package com.ibm.storage.ess.ni.exception;

/**
 * Failure reported by the storage management server for a request: a completion status code
 * and optional additional text from the server.
 */
public class NIServerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int completionStatus;

	private final String additionalInfo;

	public NIServerException(int completionStatus) {
		this(completionStatus, null);
	}

	public NIServerException(int completionStatus, String additionalInfo) {
		// The message passed up is only the additional info, but getMessage is overridden, so
		// callers see the full text.
		super(additionalInfo);
		this.completionStatus = completionStatus;
		this.additionalInfo = additionalInfo;
	}

	public int getCompletionStatus() {
		return completionStatus;
	}

	/**
	 * The reason the server gives, which is the completion status.
	 */
	public int getReasonCode() {
		return completionStatus;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public String getMessage() {
		// Shows "null" for the additional info when none was given, as with the one-argument
		// constructor.
		return "Exception: " + getClass().getSimpleName() + "\nCompletion status = " + completionStatus
				+ "\nAdditional info: " + additionalInfo;
	}
}
