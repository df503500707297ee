package com.ibm.storage.ess.ni.messageRouter;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The end of the message router a process listens on: messages sent to its number on this server
 * wait here until read from its input stream.
 */
public class NIMessageRouterChannel {

	private final int channelID;

	/**
	 * The queue is unbounded, so put never blocks the sender.
	 */
	private final LinkedBlockingQueue<byte[]> messages = new LinkedBlockingQueue<byte[]>();

	private volatile boolean open = true;

	NIMessageRouterChannel(int channelID) {
		this.channelID = channelID;
	}

	int getChannelID() {
		return channelID;
	}

	public NIMessageRouterInputStream getNIMessageRouterInputStream() {
		return new NIMessageRouterInputStream(this);
	}

	public NIMessageRouterOutputStream getNIMessageRouterOutputStream() {
		return new NIMessageRouterOutputStream();
	}

	void put(byte[] message) {
		messages.add(message);
	}

	/**
	 * The closed check runs only before waiting. A reader already blocked in take stays blocked
	 * after close.
	 */
	byte[] take() throws InterruptedException, NIMessageRouterException {
		if (!open) {
			throw new NIMessageRouterException(-1, "Channel " + channelID + " is closed");
		}
		return messages.take();
	}

	void close() {
		// Queued messages are kept. Later take calls fail with -1.
		open = false;
	}
}
