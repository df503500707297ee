/*
 * Singleton fabric topology option, used through its Option constant because the constructor is
 * private.
 */
package com.ibm.storage.ess.ni.option.config;

import java.io.Serializable;

/**
 * Fibre channel SCSI topology.
 */
public final class NIFabricTopologyScsiFcp extends NIFabricTopology {

	private static final long serialVersionUID = 1L;

	public static final NIFabricTopologyScsiFcp Option = new NIFabricTopologyScsiFcp();

	private NIFabricTopologyScsiFcp() {
	}

	/**
	 * Has the same body as the parent's toString, so it prints NIFabricTopologyScsiFcp.
	 */
	public String toString() {
		return getClass().getSimpleName();
	}
}
