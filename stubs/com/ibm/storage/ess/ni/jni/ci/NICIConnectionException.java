// Part of the stand-in for the channel interface (CI) of the storage device (a native library, not
// rebuilt here); not a class of the storage management library.
package com.ibm.storage.ess.ni.jni.ci;

/**
 * The channel interface could not be reached.
 */
public class NICIConnectionException extends NICIException {

	private static final long serialVersionUID = 1L;

	public NICIConnectionException(int type, String message) {
		super(type, message);
	}
}
