/*
 * Holds this server's message router settings in static fields shared by the whole process. The
 * routing table and node data file readers set them during startup, and the router and its threads
 * read them. Until a setter runs, references are null, flags are false and ports are 0.
 */
package com.ibm.storage.ess.ni.messageRouter;

import java.net.InetAddress;

/**
 * Settings of this server's message router, from the system properties and the routing table or
 * node data file.
 */
public class NIMessageRouterMetaData {

	private static String fileNamePath;

	/**
	 * isNonDiscoveryMode returns the opposite of this flag.
	 */
	private static boolean discoveryMode;

	private static boolean backupNetworkInterfacesActive;

	private static boolean sslConnectionsActive;

	/**
	 * The router compares the server name of an address against this value to tell messages for
	 * this server from those for others. The discovery thread also ignores announcements that
	 * carry it, and the broadcast thread announces it.
	 */
	private static String essServerName;

	private static boolean essServerOnline;

	private static InetAddress primaryInetAddress;

	private static InetAddress secondaryInetAddress;

	/**
	 * Destination address of the broadcast thread's announcements.
	 */
	private static InetAddress broadcastInetAddress;

	/**
	 * The broadcast thread sends to this port, the backup port and the old port, in that order.
	 */
	private static int essBroadcastPort;

	private static int essBackupBroadcastPort;

	private static int essBroadcastPortOld;

	public static String getFileNamePath() {
		return fileNamePath;
	}

	public static void setFileNamePath(String path) {
		fileNamePath = path;
	}

	public static boolean isDiscoveryMode() {
		return discoveryMode;
	}

	public static boolean isNonDiscoveryMode() {
		return !discoveryMode;
	}

	public static void setDiscoveryMode(boolean mode) {
		discoveryMode = mode;
	}

	public static void setBackupNetworkInterfacesActive(boolean active) {
		backupNetworkInterfacesActive = active;
	}

	public static boolean areSSLConnectionsActive() {
		return sslConnectionsActive;
	}

	public static void setSSLConnectionsActive() {
		sslConnectionsActive = true;
	}

	public static void setSSLConnectionsInactive() {
		sslConnectionsActive = false;
	}

	public static String getEssServerName() {
		return essServerName;
	}

	/**
	 * The name of the storage plex this server manages, as its node data file gives it.
	 */
	public static String getRawStoragePlexName() {
		// Returns the same value as getEssServerName, since both read the one server name field.
		return essServerName;
	}

	public static void setEssServerName(String name) {
		essServerName = name;
	}

	public static void setEssServerStateOnline() {
		essServerOnline = true;
	}

	public static InetAddress getPrimaryInetAddress() {
		return primaryInetAddress;
	}

	/**
	 * The node data file reader sets this from primaryAddress and also uses that address for this
	 * server's own route.
	 */
	public static void setPrimaryInetAddress(InetAddress address) {
		primaryInetAddress = address;
	}

	public static InetAddress getSecondaryInetAddress() {
		return secondaryInetAddress;
	}

	public static void setSecondaryInetAddress(InetAddress address) {
		secondaryInetAddress = address;
	}

	public static InetAddress getBroadcastInetAddress() {
		return broadcastInetAddress;
	}

	/**
	 * Set from broadcastAddress in the node data file.
	 */
	public static void setBroadcastInetAddress(InetAddress address) {
		broadcastInetAddress = address;
	}

	public static int getEssBroadcastPort() {
		return essBroadcastPort;
	}

	public static void setEssBroadcastPort(int port) {
		essBroadcastPort = port;
	}

	public static int getEssBackupBroadcastPort() {
		return essBackupBroadcastPort;
	}

	public static void setEssBackupBroadcastPort(int port) {
		essBackupBroadcastPort = port;
	}

	public static int getEssBroadcastPortOld() {
		return essBroadcastPortOld;
	}

	public static void setEssBroadcastPortOld(int port) {
		essBroadcastPortOld = port;
	}
}
