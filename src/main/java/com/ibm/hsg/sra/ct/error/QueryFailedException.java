/*
 * Abstract base for query failures that stores the numeric reason code given at construction and
 * returns it unchanged from getFailureReasonCode.
 */
package com.ibm.hsg.sra.ct.error;

public abstract class QueryFailedException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int code;

	public QueryFailedException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getFailureReasonCode() {
		return this.code;
	}
}
