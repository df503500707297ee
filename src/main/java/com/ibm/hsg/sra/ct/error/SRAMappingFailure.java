/*
 * Takes its message text and code 2004 from the mapping-failure definition and appends the
 * caller's text directly.
 */
package com.ibm.hsg.sra.ct.error;

public class SRAMappingFailure extends SRAException {

	public SRAMappingFailure(String msg) {
		super(SRAMessagesDefinitions.getMappingFailure().getDesc_text() + msg,
				SRAMessagesDefinitions.getMappingFailure().getCode());
	}

}
