package com.ibm.storage.ess.ni.exception;

/**
 * The storage management server, or the storage system behind it, cannot be reached.
 */
public class NIUnavailableServerException extends NIServerException {

	private static final long serialVersionUID = 1L;

	public NIUnavailableServerException(int completionStatus) {
		this(completionStatus, null);
	}

	public NIUnavailableServerException(int completionStatus, String additionalInfo) {
		super(completionStatus, additionalInfo);
	}

	/**
	 * @param server the name of the server that cannot be reached
	 */
	public NIUnavailableServerException(int completionStatus, String additionalInfo, String server) {
		// The server name is appended in parentheses; a null additionalInfo prints as the text
		// "null" before it.
		this(completionStatus, additionalInfo + " (server " + server + ")");
	}
}
