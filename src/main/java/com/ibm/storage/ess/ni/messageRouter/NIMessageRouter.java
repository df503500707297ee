package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Carries messages between the processes of the servers: a message for this server goes straight
 * to the channel listening at its number; a message for another server goes over a socket to that
 * server's inbound thread, found through the routes.
 */
public class NIMessageRouter {

	/**
	 * At most one channel per number. Creating a number already in use fails with -3.
	 */
	private final Map<Integer, NIMessageRouterChannel> channels = new HashMap<Integer, NIMessageRouterChannel>();

	private final Map<String, InetSocketAddress> routes = new HashMap<String, InetSocketAddress>();

	NIMessageRouter() {
	}

	public synchronized NIMessageRouterChannel createNIMessageRouterChannel(int channelID)
			throws NIMessageRouterException {
		if (channels.containsKey(channelID)) {
			throw new NIMessageRouterException(-3, "Channel " + channelID + " is in use");
		}
		NIMessageRouterChannel channel = new NIMessageRouterChannel(channelID);
		channels.put(channelID, channel);
		return channel;
	}

	public synchronized void destroyNIMessageRouterChannel(NIMessageRouterChannel channel) {
		// Removes the entry only while it is still this channel, so a stale channel's destroy
		// leaves a newer channel at that number.
		if (channels.get(channel.getChannelID()) == channel) {
			channels.remove(channel.getChannelID());
		}
		channel.close();
	}

	public String getEssServerName() {
		return NIMessageRouterMetaData.getEssServerName();
	}

	/**
	 * Records where a server's inbound thread listens.
	 */
	public synchronized void addRoute(String serverName, InetSocketAddress address) {
		// A later route for the same name replaces the earlier one.
		routes.put(serverName, address);
	}

	public synchronized InetSocketAddress getRoute(String serverName) {
		return routes.get(serverName);
	}

	/**
	 * @return the addresses of the other servers of the routes
	 */
	public synchronized InetAddress[] getPeerIPAddresses() {
		List<InetAddress> peers = new ArrayList<InetAddress>();
		for (Iterator<Map.Entry<String, InetSocketAddress>> i = routes.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, InetSocketAddress> route = i.next();
			// Skips this server's own route, so only the other servers are returned.
			if (!route.getKey().equals(getEssServerName())) {
				peers.add(route.getValue().getAddress());
			}
		}
		return peers.toArray(new InetAddress[peers.size()]);
	}

	synchronized String[] getRemoteServerNames() {
		List<String> names = new ArrayList<String>(routes.keySet());
		// Route names are unique keys, so removing once drops this server entirely.
		names.remove(getEssServerName());
		return names.toArray(new String[names.size()]);
	}

	/**
	 * @return the status of NIMessageRouterReturnStatus
	 */
	int send(NIMessageRouterAddress address, byte[] message) throws IOException {
		String server = address.getServerName();
		// A null server name is taken as this server.
		if (server == null || server.equals(getEssServerName())) {
			return deliver(address.getProcessChannelID(), message);
		}
		InetSocketAddress route = getRoute(server);
		if (route == null) {
			// -2 means the address's server has no route.
			return -2;
		}
		// This method is not synchronized, so a slow remote send does not hold the router lock
		// against local delivery or route changes.
		return NILocalPortManager.getPortManager().send(route, address.getProcessChannelID(), message);
	}

	/**
	 * Puts a message for this server into the channel listening at the number.
	 */
	synchronized int deliver(int channelID, byte[] message) {
		NIMessageRouterChannel channel = channels.get(channelID);
		if (channel == null) {
			// -1 means no channel listens at this number.
			return -1;
		}
		channel.put(message);
		// 9 is the delivered status of NIMessageRouterReturnStatus.
		return 9;
	}
}
