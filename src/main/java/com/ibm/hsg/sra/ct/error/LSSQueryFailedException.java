/*
 * LSS query failure; the reason code is appended to the message and kept by the base class.
 */
package com.ibm.hsg.sra.ct.error;

public class LSSQueryFailedException extends QueryFailedException {

	private static final long serialVersionUID = 1L;

	public LSSQueryFailedException(int code) {
		super("LSS query failed with reason code:" + code, code);
	}

}
