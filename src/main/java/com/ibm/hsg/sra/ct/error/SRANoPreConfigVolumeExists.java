/*
 * Takes its message text and code 1037 from the pre-config definition, with the caller's text
 * appended directly after it.
 */
package com.ibm.hsg.sra.ct.error;

public class SRANoPreConfigVolumeExists  extends SRAException {

	public SRANoPreConfigVolumeExists(String msg) {
		super(SRAMessagesDefinitions.getNoPreConfigVolumeExists().getDesc_text() + msg, SRAMessagesDefinitions.getNoPreConfigVolumeExists().getCode());
	}

}
