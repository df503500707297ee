package com.ibm.hsg.sra.ct.error;

/**
 * Base of the adapter's checked exceptions; carries a message code, usually one of the
 * SRAMessagesDefinitions codes.
 */
public class SRAException extends Exception {

	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private final int code;

	public SRAException(String msg, int code) {
		super(msg);
		this.code = code;
	}

	/**
	 * Returns the code exactly as passed to the constructor.
	 */
	public int getCode() {
		return code;
	}
}
