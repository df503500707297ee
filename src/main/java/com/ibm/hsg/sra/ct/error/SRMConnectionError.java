/*
 * Takes its message text and code 1001 from the connect-failed definition and appends the caller's
 * text directly.
 */
package com.ibm.hsg.sra.ct.error;

public class SRMConnectionError extends SRAException {

	public SRMConnectionError(String msg) {
		super(SRAMessagesDefinitions.getConnectFailed().getDesc_text() + msg, SRAMessagesDefinitions.getConnectFailed().getCode());
		
	}

}
