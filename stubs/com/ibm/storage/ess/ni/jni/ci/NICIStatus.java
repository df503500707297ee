// Part of the stand-in for the channel interface (CI) of the storage device (a native library, not
// rebuilt here); not a class of the storage management library.
package com.ibm.storage.ess.ni.jni.ci;

/**
 * Status of a channel interface request: 0 when the component took and answered it, else the
 * reason code.
 */
public class NICIStatus {

	private final int code;

	NICIStatus(int code) {
		this.code = code;
	}

	public boolean isSuccessful() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}
}
