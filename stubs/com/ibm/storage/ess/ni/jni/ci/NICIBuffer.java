// Part of the stand-in for the channel interface (CI) of the storage device (a native library, not
// rebuilt here); not a class of the storage management library.
package com.ibm.storage.ess.ni.jni.ci;

/**
 * Holds what a component answered to a request: the returned bytes and the request status.
 */
public class NICIBuffer {

	private byte[] request = new byte[0];

	private NICIStatus status = new NICIStatus(0);

	public byte[] getRequest() {
		return request;
	}

	public NICIStatus getRequestStatus() {
		return status;
	}

	void set(byte[] request, NICIStatus status) {
		this.request = request;
		this.status = status;
	}
}
