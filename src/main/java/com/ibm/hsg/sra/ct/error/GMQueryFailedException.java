/*
 * Global Mirror query failure that puts the reason code both into its message and into the stored
 * code.
 */
package com.ibm.hsg.sra.ct.error;

public class GMQueryFailedException extends QueryFailedException {

	private static final long serialVersionUID = 1L;

	public GMQueryFailedException(int reasonCode) {
		super("Global Mirror Query Failed with reason code: " + reasonCode, reasonCode);
	}
}
