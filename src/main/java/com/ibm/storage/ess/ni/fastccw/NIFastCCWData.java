package com.ibm.storage.ess.ni.fastccw;

/**
 * A block carried over the fast CCW service, numbered in the order it was sent.
 */
public interface NIFastCCWData {

	public byte[] getData();

	/**
	 * May be null; the stream server never drops such a block as a resend.
	 */
	public Long getSequenceNumber();
}
