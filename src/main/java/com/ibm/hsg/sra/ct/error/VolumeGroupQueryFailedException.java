/*
 * Volume group query failure; the return code is appended to the message and kept by the base
 * class.
 */
package com.ibm.hsg.sra.ct.error;

public class VolumeGroupQueryFailedException extends QueryFailedException {

	private static final long serialVersionUID = 1L;

	public VolumeGroupQueryFailedException(int code) {
		super("Query for Volume Groups failed with return code: " + code, code);
	}

}
