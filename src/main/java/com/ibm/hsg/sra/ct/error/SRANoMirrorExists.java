/*
 * Takes its message text and code 1009 from the no-mirror definition and appends the caller's text
 * directly.
 */
package com.ibm.hsg.sra.ct.error;

public class SRANoMirrorExists extends SRAException {

	public SRANoMirrorExists(String msg) {
		super(SRAMessagesDefinitions.getNoMirrorForDevice().getDesc_text() + msg,
				SRAMessagesDefinitions.getNoMirrorForDevice().getCode());
	}

}
