package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIIPSecConnQueryResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Result of a query for IPSec connections.
 */

public class NIIPSecConnQueryResultImpl extends NIResultImpl implements
		NIIPSecConnQueryResult, Serializable {

	/**
	 * logger instance to log messages for this instance
	 */
	private static final Logger logger = NILoggerFactory.getLogger(NIIPSecConnQueryResultImpl.class);

	/**
	 * This will be used during remote call
	 */
	private static final long serialVersionUID = 1L;

	private List connections = null;
	private boolean ipSecDaemonStarted;

	/**
	 * Constructor to create the results for query IPSec Connections
	 * 
	 * @param ipSecDaemonStarted
	 *            If the IPSec daemon is started
	 * @param connections
	 *            List of connections
	 * @param wasSuccessful
	 *            If the call was successful
	 * @param errorCode
	 *            Error code for any exception
	 */
	public NIIPSecConnQueryResultImpl(boolean ipSecDaemonStarted, List connections,
			boolean wasSuccessful, long errorCode) {
		super(wasSuccessful, errorCode);
		this.ipSecDaemonStarted = ipSecDaemonStarted;
		this.connections = connections;

		// Call clearSetMethods on the connections
		try {
			if (connections != null) {
				Iterator connectionItr = connections.iterator();
				// Entries ahead of the first NIResourceImpl are skipped; once one is found, every
				// later entry is cast, and a different type throws ClassCastException, which the
				// catch below logs.
				boolean firstEntry = false;
				while (connectionItr.hasNext()) {
					Object conObject = connectionItr.next();
					if ((firstEntry == false)
							&& (conObject instanceof NIResourceImpl) == false) {
						continue;
					}
					firstEntry = true;
					((NIResourceImpl) conObject).clearSetMethods();
				}
			}
		} catch (Exception ex) {
			// The exception is logged and not rethrown, so construction still succeeds while later
			// entries stay unprocessed.
			logger.throwable(ex);
		}
	} // NIIPSecConnQueryResultImpl()

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		if ((this.connections != null) && (this.connections.size() > 16)) {
			// Only print the type of the first element when there are more than 16 elements
			Class firstElem = this.connections.get(0).getClass();
			return super.toString() + "; Resource: " + this.connections.size()
					+ " instances of " + firstElem.getName();
		} else {
			return super.toString() + "; Resource: " + this.connections;
		}
	} // toString();

	/**
	 * See NIIPSecConnQueryResult#getSize()
	 * 
	 */
	public int getSize() {
		// A null list reports size 0, while getIPSecConnections still returns null.
		return connections == null ? 0 : connections.size();
	}

	/**
	 * See NIIPSecConnQueryResult#getIPSecConnections()
	 * 
	 */
	public List getIPSecConnections() {
		return connections;
	}

	/**
	 * See {@link NIIPSecConnQueryResult#isIPSecDaemonStarted()}
	 */
	public boolean isIPSecDaemonStarted() {
		return ipSecDaemonStarted;
	}

}
