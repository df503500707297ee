/*
 * Query failure whose reason code is appended to its message without a space and kept for
 * getFailureReasonCode.
 */
package com.ibm.hsg.sra.ct.error;

public class HostQueryFailedException extends QueryFailedException {

	private static final long serialVersionUID = 1L;

	public HostQueryFailedException(int code) {
		super("Volume query failed with reason code:" + code, code);
	}

}
