package com.ibm.storage.ess.ni.sa.remotevpn;

import java.util.logging.Logger;

/**
 * Shared parts of the remote support client: its log and its configuration folder, given by the
 * system property <code>com.ibm.storage.ess.ni.sa.remotevpn.EtcDirectory</code> (default
 * <code>/opt/essni/etc</code>).
 */
public class IBMRemoteUtilities {

	/**
	 * The logger is named after the package, so it can be configured for the whole client.
	 */
	private static final Logger LOG = Logger.getLogger(IBMRemoteUtilities.class.getPackage().getName());

	public static Logger getLog() {
		return LOG;
	}

	/**
	 * The default folder is used whenever the property is unset.
	 */
	public static String getEtcDirectoryName() {
		return System.getProperty("com.ibm.storage.ess.ni.sa.remotevpn.EtcDirectory", "/opt/essni/etc");
	}
}
