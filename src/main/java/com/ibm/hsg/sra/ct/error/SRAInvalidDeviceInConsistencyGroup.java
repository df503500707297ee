/*
 * Takes its message text and code 1024 from the matching definition; the caller's text is appended
 * with no separator between them.
 */
package com.ibm.hsg.sra.ct.error;

public class SRAInvalidDeviceInConsistencyGroup extends SRAException {

	public SRAInvalidDeviceInConsistencyGroup(String msg) {
		super(SRAMessagesDefinitions.getInvalidDeviceInConsistencyGroup().getDesc_text() + msg,
				SRAMessagesDefinitions.getInvalidDeviceInConsistencyGroup().getCode());
	}

}
