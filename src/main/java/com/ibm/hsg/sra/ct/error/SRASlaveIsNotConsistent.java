/*
 * Takes its message text and code 1005 from the secondary-consistency definition, with the
 * caller's text appended directly after it.
 */
package com.ibm.hsg.sra.ct.error;

public class SRASlaveIsNotConsistent extends SRAException {

    public SRASlaveIsNotConsistent(final String msg) {
	super(SRAMessagesDefinitions.getSecondaryIsNotConsistent().getDesc_text() + msg, SRAMessagesDefinitions.getSecondaryIsNotConsistent().getCode());
    }
}
