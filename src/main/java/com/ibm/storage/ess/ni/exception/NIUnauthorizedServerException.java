package com.ibm.storage.ess.ni.exception;

/**
 * The connected user is not allowed to make the request.
 */
public class NIUnauthorizedServerException extends NIServerException {

	private static final long serialVersionUID = 1L;

	private int reasonCode;

	public NIUnauthorizedServerException(int completionStatus) {
		this(completionStatus, null);
	}

	public NIUnauthorizedServerException(int completionStatus, String additionalInfo) {
		super(completionStatus, additionalInfo);
	}

	/**
	 * @param reasonCode the result code that tells why the user is refused
	 */
	public NIUnauthorizedServerException(int completionStatus, int reasonCode) {
		this(completionStatus, null);
		// Set after the delegating constructor, which takes no reason code.
		this.reasonCode = reasonCode;
	}

	public int getReasonCode() {
		// A reason code of 0 counts as unset, so the superclass's reason code is reported instead.
		return reasonCode != 0 ? reasonCode : super.getReasonCode();
	}
}
