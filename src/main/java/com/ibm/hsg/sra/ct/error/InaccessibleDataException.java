/*
 * Checked exception with a fixed message for a successful Global Mirror query whose data could not
 * be read.
 */
package com.ibm.hsg.sra.ct.error;

public class InaccessibleDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public InaccessibleDataException() {
		super("Global Mirror Query was successful, but data was inaccessible");
	}

}
