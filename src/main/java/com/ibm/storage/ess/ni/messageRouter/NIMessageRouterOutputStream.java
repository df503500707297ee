package com.ibm.storage.ess.ni.messageRouter;

import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Sends messages from a channel to any address.
 */
public class NIMessageRouterOutputStream {

	/**
	 * Serializes the message and hands it to the router for the address.
	 */
	public NIMessageRouterReturnStatus send(NIMessageRouterAddress address, Object message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing flushes the last bytes into the array before toByteArray.
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(message);
		out.close();
		// Local and remote statuses come back as ints. A failed remote send is thrown as
		// IOException.
		return new NIMessageRouterReturnStatus(NIMessageRouterFactory.getInstanceOf().send(address, bytes.toByteArray()));
	}
}
