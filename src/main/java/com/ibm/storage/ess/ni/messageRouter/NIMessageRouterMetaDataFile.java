/*
 * Reads discovery mode's node data file into NIMessageRouterMetaData and adds this server's own
 * route, built from primaryAddress and inboundPort, to the router. The values are stored one by
 * one, so a failure part way through leaves the earlier values set and the route not added.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

/**
 * The node data file of discovery mode, a properties file: <code>serverName</code>,
 * <code>primaryAddress</code>, <code>secondaryAddress</code>, <code>inboundPort</code>,
 * <code>broadcastAddress</code>, <code>broadcastPort</code>, <code>backupBroadcastPort</code> and
 * <code>oldBroadcastPort</code>. The other servers' routes are learnt from their broadcasts.
 */
public class NIMessageRouterMetaDataFile {

	private final String path;

	public NIMessageRouterMetaDataFile(String path) {
		this.path = path;
	}

	public void readData() throws IOException, NIMessageRouterException {
		Properties data = new Properties();
		InputStream in = new FileInputStream(path);
		try {
			data.load(in);
		} finally {
			in.close();
		}
		// A file with no properties, such as an empty one, is reported as EOFException naming the
		// path.
		if (data.isEmpty()) {
			throw new EOFException(path);
		}
		if (data.getProperty("serverName") == null) {
			throw new NIMessageRouterException(-4, "No serverName in node data file " + path);
		}
		try {
			// The name is stored before the route is added, because addRoute below takes the name
			// from the metadata.
			NIMessageRouterMetaData.setEssServerName(data.getProperty("serverName"));
			// A missing address property passes null to InetAddress.getByName, which returns the
			// loopback address. An unresolvable name throws UnknownHostException, which is an
			// IOException and propagates to the caller.
			InetAddress primary = InetAddress.getByName(data.getProperty("primaryAddress"));
			NIMessageRouterMetaData.setPrimaryInetAddress(primary);
			NIMessageRouterMetaData.setSecondaryInetAddress(InetAddress.getByName(data.getProperty("secondaryAddress")));
			NIMessageRouterMetaData.setBroadcastInetAddress(InetAddress.getByName(data.getProperty("broadcastAddress")));
			NIMessageRouterMetaData.setEssBroadcastPort(Integer.parseInt(data.getProperty("broadcastPort")));
			NIMessageRouterMetaData.setEssBackupBroadcastPort(Integer.parseInt(data.getProperty("backupBroadcastPort")));
			NIMessageRouterMetaData.setEssBroadcastPortOld(Integer.parseInt(data.getProperty("oldBroadcastPort")));
			NIMessageRouterFactory.getInstanceOf().addRoute(NIMessageRouterMetaData.getEssServerName(),
					new InetSocketAddress(primary, Integer.parseInt(data.getProperty("inboundPort"))));
		} catch (NumberFormatException e) {
			throw new NIMessageRouterException(-4, "Bad node data file " + path + ": " + e.getMessage());
		}
	}
}
