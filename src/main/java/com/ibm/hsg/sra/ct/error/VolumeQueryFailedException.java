/*
 * Volume query failure; the reason code is appended to the message and kept by the base class.
 */
package com.ibm.hsg.sra.ct.error;

public class VolumeQueryFailedException extends QueryFailedException {

	private static final long serialVersionUID = 1L;

	public VolumeQueryFailedException(int code) {
		super("Volume query failed with reason code:" + code, code);
	}

}
