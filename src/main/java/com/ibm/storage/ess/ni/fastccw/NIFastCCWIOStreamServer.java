package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.NIInternalFastCCWAgent;
import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.LinkedList;

/**
 * The server end of one client's fast CCW stream. The fast CCW server reads the blocks the client
 * sends and writes blocks back; each written block is numbered and handed to the client's next
 * read, and kept until the client acknowledges its number.
 */
public class NIFastCCWIOStreamServer implements NIFastCCWIOStream {

	private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWIOStreamServer.class);

	private final NIInternalFastCCWAgent agent;

	private final NIClientConnectionToken clientToken;

	private final LinkedList received = new LinkedList();

	/** blocks written and not acknowledged; the first handedOut of them were read by the client */
	private final LinkedList unacknowledged = new LinkedList();

	private int handedOut;

	private long lastReceived = -1;

	private long nextSequence;

	private NIEscrow pendingRead;

	private boolean connected = true;

	public NIFastCCWIOStreamServer(NIInternalFastCCWAgent agent, NIClientConnectionToken clientToken) {
		this.agent = agent;
		this.clientToken = clientToken;
	}

	/**
	 * Takes a block the client sent; a block whose number was already taken (a resend) is
	 * dropped.
	 */
	public synchronized void deliverData(NIFastCCWData data) {
		Long sequence = data.getSequenceNumber();
		// Numbers must rise. lastReceived starts at -1, so block 0 is taken; after 3, block 7 is
		// taken and a later 5 is dropped.
		if (sequence != null && sequence.longValue() <= lastReceived) {
			logger.warning("dropping block " + sequence + " of " + clientToken + ", received before");
			return;
		}
		// A block without a number is always taken and leaves lastReceived unchanged.
		if (sequence != null) {
			lastReceived = sequence.longValue();
		}
		received.add(data.getData());
		notifyAll();
	}

	/**
	 * Settles the escrow with the next block for the client, now or once one is written.
	 */
	public synchronized void readRequested(NIEscrow escrow) {
		if (!connected) {
			escrow.fail(closedException());
		} else if (handedOut < unacknowledged.size()) {
			// Blocks from index handedOut on were written but not yet read; this hands out the
			// oldest of them.
			escrow.deposit(unacknowledged.get(handedOut++));
		} else {
			// Only one read waits at a time; an older waiting read is settled with null.
			if (pendingRead != null) {
				pendingRead.deposit(null);
			}
			pendingRead = escrow;
		}
	}

	public synchronized void ack(Long sequence) {
		for (int i = 0; i < unacknowledged.size(); i++) {
			if (((NIFastCCWData) unacknowledged.get(i)).getSequenceNumber().equals(sequence)) {
				unacknowledged.remove(i);
				// Keeps handedOut pointing at the first unread block: with 2 handed out, an ack of
				// the first leaves 1.
				if (i < handedOut) {
					handedOut--;
				}
				return;
			}
		}
	}

	public synchronized byte[] read() throws NIIOException, InterruptedException {
		while (connected && received.isEmpty()) {
			wait();
		}
		// Blocks received before the close are still returned; the error comes only once none are
		// left.
		if (received.isEmpty()) {
			throw new NIIOException(7);
		}
		return (byte[]) received.removeFirst();
	}

	public synchronized void write(byte[] data) throws NIIOException {
		if (!connected) {
			throw new NIIOException(7);
		}
		NIFastCCWData block = new NIFastCCWDataImpl(data, new Long(nextSequence++));
		unacknowledged.add(block);
		if (pendingRead != null) {
			// A block given to a waiting read counts as read but is kept until it is acknowledged.
			handedOut++;
			pendingRead.deposit(block);
			pendingRead = null;
		}
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	/**
	 * Closes the stream from the server's side: the agent forgets the client and closes it.
	 */
	public void close() {
		agent.closeFromServer(clientToken, this);
	}

	/**
	 * Closes the stream; a read waiting on either side ends.
	 */
	public synchronized void closeFromAgent() {
		connected = false;
		if (pendingRead != null) {
			pendingRead.fail(closedException());
			pendingRead = null;
		}
		notifyAll();
	}

	private static NIServerException closedException() {
		NIServerException e = new NIServerException(2, "Fast CCW stream closed");
		e.initCause(new NIIOException(7));
		return e;
	}
}
