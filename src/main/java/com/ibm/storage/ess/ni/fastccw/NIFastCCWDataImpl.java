package com.ibm.storage.ess.ni.fastccw;

import java.io.Serializable;

/**
 * A block carried over the fast CCW service.
 */
public class NIFastCCWDataImpl implements NIFastCCWData, Serializable {

	private static final long serialVersionUID = 1L;

	/** The answer to a request that carries no data back. */
	public static final NIFastCCWDataImpl SUCCESS = new NIFastCCWDataImpl(null, null);

	private final byte[] data;

	private final Long sequenceNumber;

	public NIFastCCWDataImpl(byte[] data, Long sequenceNumber) {
		// The array is kept as given, so changes the caller makes to it later show through
		// getData.
		this.data = data;
		this.sequenceNumber = sequenceNumber;
	}

	public byte[] getData() {
		return data;
	}

	public Long getSequenceNumber() {
		return sequenceNumber;
	}
}
