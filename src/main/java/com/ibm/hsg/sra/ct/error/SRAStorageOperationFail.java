/*
 * SRA exception that passes the caller's message and code to its superclass unchanged.
 */
package com.ibm.hsg.sra.ct.error;

public class SRAStorageOperationFail extends SRAException {

	public SRAStorageOperationFail(final String msg, final int id) {
		super(msg, id);
	}
}
