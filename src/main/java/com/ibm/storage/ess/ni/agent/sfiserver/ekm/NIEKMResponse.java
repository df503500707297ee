package com.ibm.storage.ess.ni.agent.sfiserver.ekm;

import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;

/**
 * The key manager request of the DA component, answered in the same layout. Big-endian: 0-3
 * ESSNI tag ID, 4-7 error code (0 on success).
 */
public class NIEKMResponse {

	public static final int SIZE = 8;

	public int essniTag;

	public int errorCode;

	/**
	 * Always SIZE bytes, in the layout that NIDaResponseData reads back.
	 */
	public byte[] toByteArray() {
		byte[] bytes = new byte[SIZE];
		NIByteArrayServices.storeNumberIntoCCW(bytes, 0, 4, essniTag);
		NIByteArrayServices.storeNumberIntoCCW(bytes, 4, 4, errorCode);
		return bytes;
	}
}
