// Part of the stand-in for the channel interface (CI) of the storage device (a native library, not
// rebuilt here); not a class of the storage management library.
package com.ibm.storage.ess.ni.jni.ci;

/**
 * An option of a channel interface request is not valid.
 */
public class NICIOptionException extends NICIException {

	private static final long serialVersionUID = 1L;

	public NICIOptionException(int type, String message) {
		super(type, message);
	}
}
