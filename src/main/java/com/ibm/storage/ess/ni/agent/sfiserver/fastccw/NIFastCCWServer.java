package com.ibm.storage.ess.ni.agent.sfiserver.fastccw;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Runs the channel programs of fast CCW clients: each block a client sends is a command stream
 * for the pathing driver (layout in
 * {@link com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS}), which goes to the device
 * under a tag of the outstanding request table; the answered stream is written back to the client.
 */
public class NIFastCCWServer {

	private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWServer.class);

	private static final long TIMEOUT = 120000L;

	/**
	 * Serves a client's stream on a thread of its own until the stream closes.
	 *
	 * @param userId the user the client works for, or null
	 * @return 0 when the connection is taken
	 */
	public int acceptConnection(final NIFastCCWIOStream stream, String userId) {
		logger.debug_general("FastCCW >>> connection for user " + userId);
		Thread thread = new Thread("NIFastCCWServer " + userId) {
			public void run() {
				try {
					// One block in, one answered block out, in order; read waits for the next
					// block.
					while (stream.isConnected()) {
						stream.write(runStream(stream.read()));
					}
				} catch (NIIOException e) {
					logger.debug_general("FastCCW >>> stream closed: " + e.getMessage());
				} catch (InterruptedException e) {
					logger.warning("FastCCW >>> interrupted, closing the stream");
					stream.close();
				}
			}
		};
		// Daemon, so an open client stream does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		// Returns before any block is served; errors after this point show only in the log.
		return 0;
	}

	/**
	 * @return the answered stream; when the device did not answer, the stream with each command
	 *         failed with error code 255
	 */
	private byte[] runStream(byte[] request) throws InterruptedException {
		NIOutstandingRequestTable ort = NIOutstandingRequestTable.getInstance();
		Integer id = ort.getNIRequestID().generateRequestID();
		NIEscrow escrow = NIEscrowFactory.getRealIouEscrow(Object.class);
		final byte[][] answer = new byte[1][];
		// Registered before the send, so an answer that comes back at once finds its builder.
		ort.storeOutstandingRequest(id, escrow, new NIResultsBuilder() {
			public void buildResults(NIResponseData data) {
				// The whole answered stream is the result, so the first response completes it.
				answer[0] = data.getRawData();
			}

			public Object getResults() {
				return answer[0];
			}

			public boolean resultsComplete() {
				return answer[0] != null;
			}
		}, TIMEOUT);
		// Works on a copy so that writing the tag does not change the client's block.
		byte[] stream = (byte[]) request.clone();
		// The tag goes at 4 in the stream header, where getPaIoctlTagID reads it back.
		NIByteArrayServices.storeNumberIntoCCW(stream, 4, 4, id.intValue());
		NICpssddInterface.getInstance().sendRequest(stream);
		try {
			return (byte[]) escrow.redeem();
		} catch (NIServerException e) {
			logger.throwable(e);
			// When redeem fails, the stream as sent goes back with every entry marked not
			// completed and error code 255.
			new NIResponseData(stream).setErrorCode(255);
			return stream;
		}
	}
}
