// Stand-in for the management console's resource manager (RMC, not rebuilt here), through which the
// storage management server's agents read and change the resources of the storage image.
package com.ibm.rsct.rmcjni;

/**
 * A request the resource manager refused, with its error number.
 */
public class McException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The class, resource or action named is not known. */
	public static final int NOT_FOUND = 1;
	/** The select string or a value cannot be read. */
	public static final int BAD_REQUEST = 2;
	/** The resource to create exists already. */
	public static final int EXISTS = 3;

	private final int errorCode;

	public McException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
