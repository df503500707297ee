package com.ibm.storage.ess.ni.sa.remotevpn;

/**
 * The remote support client's settings could not be had.
 */
public class IBMRemoteException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause, such as the IOException from reading the file, stays reachable through getCause.
	 */
	public IBMRemoteException(String message, Throwable cause) {
		super(message, cause);
	}
}
