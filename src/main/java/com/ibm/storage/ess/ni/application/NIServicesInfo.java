package com.ibm.storage.ess.ni.application;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Addresses of the storage management servers a client connects to; the client reaches the
 * primary one.
 */
public class NIServicesInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Serialized with the info; InetAddress is itself serializable.
	 */
	private final InetAddress primary;

	public NIServicesInfo(InetAddress primary) {
		this.primary = primary;
	}

	/**
	 * @param secondary the second management server; null when there is only one
	 */
	public NIServicesInfo(InetAddress primary, InetAddress secondary) {
		this(primary);
	}

	public InetAddress getPrimary() {
		return primary;
	}
}
