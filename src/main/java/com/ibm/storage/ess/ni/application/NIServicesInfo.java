package com.ibm.storage.ess.ni.application;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Addresses of the storage management servers a client connects to.
 */
public class NIServicesInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final InetAddress primary;

	private final InetAddress secondary;

	public NIServicesInfo(InetAddress primary) {
		this(primary, null);
	}

	/**
	 * @param secondary the second management server; null when there is only one
	 */
	public NIServicesInfo(InetAddress primary, InetAddress secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	public InetAddress getPrimary() {
		return primary;
	}

	public InetAddress getSecondary() {
		return secondary;
	}
}
