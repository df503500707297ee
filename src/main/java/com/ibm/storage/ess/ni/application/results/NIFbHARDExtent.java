package com.ibm.storage.ess.ni.application.results;

import java.io.Serializable;

/**
 * One HARD extent of a fixed block volume: the device's extent specification of
 * {@link #SIZE} bytes, kept as the device gives and takes it.
 */
public class NIFbHARDExtent implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SIZE = 24;

	private final byte[] specification = new byte[SIZE];

	public NIFbHARDExtent(byte[] specification) {
		// Copies at most 24 bytes: a shorter input leaves the rest zero, a longer one is cut, and
		// null throws.
		System.arraycopy(specification, 0, this.specification, 0, Math.min(SIZE, specification.length));
	}

	public byte[] toByteArray() {
		return (byte[]) specification.clone();
	}
}
