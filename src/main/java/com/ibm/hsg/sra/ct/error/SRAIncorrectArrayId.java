/*
 * SRA exception that puts a fixed array-id notice before the caller's text and uses code 9999.
 */
package com.ibm.hsg.sra.ct.error;

public class SRAIncorrectArrayId extends SRAException {

	public SRAIncorrectArrayId(final String msg) {
		super("Array Id doesn't match. " + msg, 9999);
	}

}
