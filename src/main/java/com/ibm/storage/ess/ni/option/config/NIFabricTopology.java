package com.ibm.storage.ess.ni.option.config;

import java.io.Serializable;

/**
 * Option family of fibre channel port topologies: each option of the family is a singleton subclass held in its
 * <code>Option</code> constant, so options compare by identity and print the simple name of their class.
 */
public abstract class NIFabricTopology implements Serializable {

	private static final long serialVersionUID = 1L;

	protected NIFabricTopology() {
	}

	/**
	 * Subclasses inherit this, so NIFabricTopologyScsiFcp.Option prints as
	 * NIFabricTopologyScsiFcp.
	 */
	public String toString() {
		return getClass().getSimpleName();
	}
}
