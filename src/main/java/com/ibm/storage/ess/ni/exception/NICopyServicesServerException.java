package com.ibm.storage.ess.ni.exception;

/**
 * The server reports a copy services failure for the request.
 */
public class NICopyServicesServerException extends NIServerException {

	/**
	 * Fixed id; changing it stops earlier serialized exceptions from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	public NICopyServicesServerException(int completionStatus, String additionalInfo) {
		super(completionStatus, additionalInfo);
	}
}
