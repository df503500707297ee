package com.ibm.storage.ess.ni.exception;

/**
 * A resource named in the request does not exist on the server.
 */
public class NIResourceNotFoundServerException extends NIServerException {

	/**
	 * Fixed id; changing it stops earlier serialized exceptions from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	public NIResourceNotFoundServerException(int completionStatus, String additionalInfo) {
		super(completionStatus, additionalInfo);
	}
}
