/*
 * Reads the DA component's key manager reply, whose tag and error code sit at fixed offsets 0 and
 * 4 of the raw bytes rather than in a pathing stream entry.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.da;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMResponse;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;

/**
 * Reply of the DA component to a key manager request ({@link NIEKMResponse} layout).
 */
public class NIDaResponseData extends NIResponseData {

	public NIDaResponseData(byte[] rawData) {
		super(rawData);
	}

	public NIEKMResponse getEKMResponse() {
		NIEKMResponse response = new NIEKMResponse();
		response.essniTag = getIntValueFromByteArray(0, 4);
		// Calls this class's own override, so the code comes from bytes 4-7 and not from a stream
		// entry.
		response.errorCode = getErrorCode();
		return response;
	}

	public int getErrorCode() {
		return getIntValueFromByteArray(4, 4);
	}

	public void setErrorCode(int errorCode) {
		NIByteArrayServices.storeNumberIntoCCW(getRawData(), 4, 4, errorCode);
	}
}
