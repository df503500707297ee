package com.ibm.storage.ess.ni.agent.sfiserver.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Table of the requests sent to the device whose responses have not all come back. Each request
 * is kept under its tag ID with the escrow its caller waits on and the builder of its result;
 * responses are handed to the builder, and the escrow is settled once the builder's results are
 * complete, on a failure, or when the request times out.
 */
public class NIOutstandingRequestTable {

	private static final Logger logger = NILoggerFactory.getLogger(NIOutstandingRequestTable.class);

	private static NIOutstandingRequestTable instance;

	private final NIRequestID requestID = new NIRequestID();

	private final Map requests = new HashMap();

	/**
	 * A daemon thread, so pending timeouts never keep the JVM alive. One thread runs all timeouts.
	 */
	private final Timer timer = new Timer("NIOutstandingRequestTable", true);

	private NIOutstandingRequestTable() {
	}

	public static synchronized NIOutstandingRequestTable getInstance() {
		if (instance == null) {
			instance = new NIOutstandingRequestTable();
		}
		return instance;
	}

	public NIRequestID getNIRequestID() {
		return requestID;
	}

	/**
	 * Keeps a request until its results are complete; after timeout milliseconds its escrow fails
	 * with an {@link NITimeoutServerException}.
	 */
	public void storeOutstandingRequest(final Integer id, NIEscrow escrow, NIResultsBuilder builder, long timeout) {
		final Request request = new Request(escrow, builder);
		synchronized (requests) {
			// Storing under an ID already present replaces the earlier request. Because removal
			// compares by identity, the earlier request's timer cannot remove the new one.
			requests.put(id, request);
		}
		// Scheduled after the put, so the timeout always finds the request. A negative timeout
		// makes Timer throw IllegalArgumentException.
		timer.schedule(new TimerTask() {
			public void run() {
				// Only the first of timeout, completion or failure to remove the request settles
				// the escrow, so it is settled once.
				if (remove(id, request)) {
					logger.error("ORT >>> request " + id + " timed out");
					request.escrow.fail(new NITimeoutServerException(2, "Request " + id + " timed out"));
				}
			}
		}, timeout);
	}

	/**
	 * Hands a response to the builder of its request.
	 */
	public void updateRequest(Integer id, NIResponseData data) {
		Request request;
		synchronized (requests) {
			request = (Request) requests.get(id);
		}
		if (request == null) {
			logger.warning("ORT >>> response for request " + id + ", which is not outstanding");
			return;
		}
		// Locking the request keeps responses to the same request from reaching the builder at the
		// same time.
		synchronized (request) {
			request.builder.buildResults(data);
			// If the request timed out or failed meanwhile, remove returns false and the built
			// results are dropped.
			if (request.builder.resultsComplete() && remove(id, request)) {
				request.escrow.deposit(request.builder.getResults());
			}
		}
	}

	/**
	 * Fails a request.
	 */
	public void updateRequest(Integer id, NIServerException exception) {
		Request request;
		synchronized (requests) {
			request = (Request) requests.get(id);
		}
		if (request != null && remove(id, request)) {
			request.escrow.fail(exception);
		}
	}

	/**
	 * Removes only if the ID still maps to this very request.
	 */
	private boolean remove(Integer id, Request request) {
		synchronized (requests) {
			if (requests.get(id) != request) {
				return false;
			}
			requests.remove(id);
			return true;
		}
	}

	private static class Request {

		final NIEscrow escrow;

		final NIResultsBuilder builder;

		Request(NIEscrow escrow, NIResultsBuilder builder) {
			this.escrow = escrow;
			this.builder = builder;
		}
	}
}
