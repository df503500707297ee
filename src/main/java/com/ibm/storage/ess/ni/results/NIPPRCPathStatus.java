package com.ibm.storage.ess.ni.results;

import java.io.Serializable;

/**
 * Status of one port pair of a PPRC path.
 */
public class NIPPRCPathStatus implements Serializable {

	/**
	 * The serialized form is tied to this value.
	 */
	private static final long serialVersionUID = 1L;

	private final int pathState;

	/**
	 * pathState is a raw int, and equality is by identity because equals is not overridden.
	 */
	public NIPPRCPathStatus(int pathState) {
		this.pathState = pathState;
	}

	public int getPathState() {
		return pathState;
	}
}
