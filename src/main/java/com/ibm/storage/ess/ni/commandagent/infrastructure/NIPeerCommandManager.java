package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.cache.NIAgentState;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.agent.cache.NIPeerStateListener;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.util.ackManager.NIACKManager;
import com.ibm.storage.ess.ni.util.ackManager.NIACKTask;
import com.ibm.storage.ess.ni.util.ackManager.NINACKProcessor;

/**
 * This class is responsible for tracking local commands that should be sent to a
 * peer node. If the peer link goes down, it will re-route the commands that have
 * to be re-delivered locally.
 */
public class NIPeerCommandManager implements NINACKProcessor, Runnable, NIPeerStateListener {

	private NIPeerMonitor pm = null;
	private NICommandScheduler scheduler = null;
	private NIMRCommandCommunicator peerCommunicator;
	private NIMRCommandCommunicator responseCommunicator;
	private NIMessageRouterAddress localAddress;
	private NIMessageRouterAddress peerAddress;
	private NICommandAddress commandAddress;
	private static final char SERVER_NUMBER_1 = '1';
	private static final char SERVER_NUMBER_0 = '0';
	private boolean enabled = true;
	private Thread recvThread;
	/**
	 * Starts in state 0, which commandReceived treats as a bad peer, until the monitor's state is
	 * read.
	 */
	private NIAgentState peerState = new NIAgentState(0);

	private static final Logger logger = NILoggerFactory.getLogger(NIPeerCommandManager.class);
	private NIACKManager ackManager;
	private String peerServerName;

	public NIPeerCommandManager(NIPeerMonitor pm, NICommandScheduler scheduler) {
		this.pm = pm;
		this.scheduler = scheduler;

		ackManager = new NIACKManager();
		// Any setup exception is only logged. The object is still built, and the steps after the
		// failure do not run.
		try {
			pm.registerForStateChangeEvents(this);
			peerState = pm.getPeerState();

			String serverName = NIMessageRouterFactory.getInstanceOf().getEssServerName();
			// Local and peer addresses both use channel 13, so ACKs flow between matching channels
			// on the two nodes.
			localAddress = new NIMessageRouterAddress(13, serverName);

			peerCommunicator = new NIMRCommandCommunicator(localAddress);
			peerCommunicator.connect();

			// need to prune the last character from the serverName and then
			// change it to the opposite...
			peerServerName = serverName.substring(0, serverName.length() - 1);
			// The peer name flips the last character: "X0" becomes "X1", and any other ending such
			// as "X1" or "X7" becomes "X0". An empty name throws here, and the catch below handles
			// it.
			char endChar = serverName.charAt(serverName.length() - 1);
			if (endChar == SERVER_NUMBER_0) {
				endChar = SERVER_NUMBER_1;
			} else {
				endChar = SERVER_NUMBER_0;
			}

			peerServerName = peerServerName + endChar;
			peerAddress = new NIMessageRouterAddress(13, peerServerName);

			commandAddress = new NICommandAddress();
			commandAddress.setDestinationAddress(peerAddress);
			commandAddress.setReturnAddress(localAddress);

			recvThread = new Thread(this, "PCM");
			recvThread.start();

		} catch (Exception e) {
			logger.throwable(e);
			logger.error("exception caught when trying to set up PCM");
		}

	}

	public void setResponseCommunicator(NIMRCommandCommunicator responseCommunicator) {
		this.responseCommunicator = responseCommunicator;
	}

	public void run() {
		NIACKCommand ack = null;
		while (enabled) {
			try {
				// Only ACKs are expected on this channel. Anything else throws ClassCastException,
				// which is logged, and the loop continues.
				ack = (NIACKCommand) this.peerCommunicator.receive();
				this.ackManager.ackReceived(ack.getID());

			} catch (Exception e) {
				// After shutdown() the interrupt lands here with enabled false. The ACK manager is
				// then killed instead of the error being logged, and the loop ends.
				if (enabled) {
					logger.throwable(e);
					logger.error("exception caught when trying to receive ACK");
				} else {
					this.ackManager.kill();
					ackManager = null;
				}
			}
		}
	}

	/**
	 * Shuts down the PCM and interrupts the receive thread.
	 */
	public void shutdown() {
		logger.debug_general("shutting down the PCM, interrupt the receive thread");
		// Cleared before the interrupt so run() sees it as a shutdown and not an error.
		enabled = false;

		recvThread.interrupt();
	}

	/**
	 * Processes an incoming command. If the peer is healthy, add a timed task
	 * that handles the command locally if no ACK is received. If the peer is bad
	 * at this time, handle the command now: re-drive it if it is idempotent and
	 * there are resources on this node, or respond with an empty result or an
	 * EXECUTED_MAYBE response.
	 *
	 * @param command
	 */
	void commandReceived(NICommand command) {
		NICommand peerCommand = command.getPeerCommandClone();
		// Commands without a peer clone are not tracked.
		if (peerCommand == null) {
			return;
		}
		logger.debug_general("peerCommand: " + peerCommand + " resourcesOnNode: " + peerCommand.areResourceOnNode());

		// A null state takes the timer path. Only state 0 handles the command immediately.
		if (peerState != null && peerState.getState() == 0) {
			logger.debug_general("state is bad [" + peerState + "], dealing with command now");
			handleCommand(peerCommand);
		} else {
			// A timeout of 0 falls back to 86,400,000 ms (24 hours).
			if (peerCommand.getTimeout() != 0) {
				ackManager.scheduleACK(new NIACKTask(peerCommand, this), peerCommand.getTimeout());
			} else {
				ackManager.scheduleACK(new NIACKTask(peerCommand, this), 86400000 /* 24 Hours */);
			}
		}
	}

	/**
	 * If an ACK is needed, send it.
	 *
	 * @param command
	 */
	void responseSent(NICommand command) {
		// Only commands with a peer ID get an ACK. The ACK carries the command's own ID and goes
		// to the peer address.
		if (command.getPeerID() != null) {
			NIACKCommand ack = new NIACKCommand(command.getID());
			ack.setAddress(commandAddress);
			peerCommunicator.send(ack);
		}
	}

	/**
	 * Processes peer object state change... once the state is BAD, a separate
	 * thread waits for the next cache update and then flushes all timer-based
	 * ACKs. This ensures that all commands that have not had a chance to timeout
	 * are handled.
	 */
	public void processPeerStateChange(NIAgentState newState) {
		logger.debug_general("processPeerStateChange: " + newState);
		this.peerState = newState;
		if (this.peerState.getState() == 0) {

			// Waits for the next cache update before flushing, so commands still inside their
			// timeout are handled once the peer is down.
			Thread t = new Thread("PCM flush thread") {

				public void run() {
					logger.debug_general("PCM flush thread: waiting for next update to complete");

					try {
						NIAgentCache.CACHE.waitForNextUpdate();
					} catch (InterruptedException e) {
						// Even when interrupted, the flush still runs.
						logger.error("PCM flush thread: interrupted while waiting for update to complete");
						logger.throwable(e);
					}
					logger.debug_general("PCM flush thread: flushing all commands");
					ackManager.flush();
				}

			};
			// Daemon, so a pending wait never keeps the JVM alive.
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * Called when an ACK task ends without an ACK. Commands flushed because the
	 * peer went down are handled locally.
	 */
	public void processNACK(NIACKTask task, boolean fromFlush) {
		logger.debug_general("processNACK called for task: " + task + " fromFlush: " + fromFlush);

		// A NACK from a plain timeout is only logged. Only flushed tasks are handled locally.
		if (fromFlush) {
			handleCommand(task.getCommand());
		}
	}

	/**
	 * Handles commands that need handling
	 *
	 * @param command
	 */
	private void handleCommand(NICommand command) {

		if (command == null) {
			logger.warning("Task with null command processed, exiting");
			return;
		}

		// if no resources, send back an empty Response
		if (!command.areResourceOnNode()) {
			logger.debug_general("no resources on node for: " + command);
			respondNoResult(command);
		} else if (command.isIdempotent()) {
			// command is idempotent, redrive the command
			try {
				// Failing to reschedule falls back to an EXECUTED_MAYBE response.
				scheduler.schedule(command);
			} catch (Exception e) {
				logger.throwable(e);
				logger.error("unable to redrive command, sending EXECUTED_MAYBE response: " + command);
				// if resubmission fails, respond with a MAYBE response
				respondExecutedMaybe(command);
			}
		} else {
			// command NOT idempotent! if resources are available, send an EXECUTED
			// MAYBE response
			logger.debug_general("command not idempotent, sending EXECUTED_MAYBE response: " + command);
			respondExecutedMaybe(command);
		}
	}

	/**
	 * Sends an EXECUTED_MAYBE response back to the requesting node
	 *
	 * @param command
	 */
	private void respondExecutedMaybe(NICommand command) {

		// Without setResponseCommunicator, the response is dropped and only logged.
		if (responseCommunicator != null) {
			String sn = peerServerName;
			// Drops the last character unless the name starts with "HMC", e.g. "X1" becomes "X".
			if (sn != null && sn.length() > 0 && sn.startsWith("HMC") == false) {
				sn = sn.substring(0, peerServerName.length() - 1);
			}

			command.setException(new NIUnavailableServerException(4,
					"Detected peer down, responding to peer command: " + command, sn));

			// Reversed so send routes the response back to the requester.
			command.getAddress().reverseAddress();
			responseCommunicator.send(command);

		} else {
			logger.error("responseCommunicator is null when trying to send back a MAYBE response... not good: " + command);
		}
	}

	/**
	 * Sends an empty response back to the requesting node
	 *
	 * @param command
	 */
	private void respondNoResult(NICommand command) {

		if (responseCommunicator != null) {
			command.getAddress().reverseAddress();
			responseCommunicator.send(command);
		} else {
			logger.error("responseCommunicator is null when trying to send back an empty response... not good: " + command);
		}
	}

}
