/*
 * Takes its message text and code 1026 from the invalid-group definition and appends the caller's
 * text directly.
 */
package com.ibm.hsg.sra.ct.error;

public class SRAInvalidGroupId extends SRAException {

	public SRAInvalidGroupId(String msg) {
		super(SRAMessagesDefinitions.getInvalidGroup().getDesc_text() + msg,
				SRAMessagesDefinitions.getInvalidGroup().getCode());
	}

}
