package com.ibm.storage.ess.ni.messageRouter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads the messages that arrive at a channel.
 */
public class NIMessageRouterInputStream {

	private final NIMessageRouterChannel channel;

	NIMessageRouterInputStream(NIMessageRouterChannel channel) {
		this.channel = channel;
	}

	/**
	 * Blocks until a message arrives and returns it.
	 */
	public Object readObject() throws NIMessageRouterException, InterruptedException, IOException {
		// One serialized object per message. A fresh stream per message matches the fresh
		// ObjectOutputStream of NIMessageRouterOutputStream.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(channel.take()));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// A class not found here reaches the caller as IOException.
			throw new IOException(e);
		}
	}
}
