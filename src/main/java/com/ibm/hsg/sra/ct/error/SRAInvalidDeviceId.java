/*
 * Takes its message text and code 1025 from the invalid-device definition and appends the caller's
 * text with no separator.
 */
package com.ibm.hsg.sra.ct.error;

public class SRAInvalidDeviceId extends SRAException {

	public SRAInvalidDeviceId(String msg) {
		super(SRAMessagesDefinitions.getInvalidDevice().getDesc_text() + msg, SRAMessagesDefinitions.getInvalidDevice().getCode());
	}

}
