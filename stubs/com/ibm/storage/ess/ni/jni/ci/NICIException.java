// Part of the stand-in for the channel interface (CI) of the storage device (a native library, not
// rebuilt here); not a class of the storage management library.
package com.ibm.storage.ess.ni.jni.ci;

/**
 * A channel interface call failed; the type says why.
 */
public class NICIException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int type;

	public NICIException(int type, String message) {
		super(message);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
