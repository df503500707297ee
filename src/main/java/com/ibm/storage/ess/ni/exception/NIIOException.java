package com.ibm.storage.ess.ni.exception;

import java.io.IOException;

/**
 * A stream to the server failed or was closed; the reason code says why.
 */
public class NIIOException extends IOException {

	private static final long serialVersionUID = 1L;

	private final int reasonCode;

	public NIIOException(int reasonCode) {
		// The code goes into the message, e.g. "reason code 5", so logs show it.
		super("reason code " + reasonCode);
		this.reasonCode = reasonCode;
	}

	public int getReasonCode() {
		return reasonCode;
	}
}
