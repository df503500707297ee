/*
 * XDC query failure; the reason code is appended to the message and kept by the base class.
 */
package com.ibm.hsg.sra.ct.error;

public class XDCQueryFailedException extends QueryFailedException {

	private static final long serialVersionUID = 1L;

	public XDCQueryFailedException(int code) {
		super("XDC Query Failed with reason code: " + code, code);

	}

}
