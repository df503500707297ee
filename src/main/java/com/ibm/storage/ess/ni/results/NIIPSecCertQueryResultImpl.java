package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIIPSecCertQueryResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Result of a query for IPSec certificates.
 */

public class NIIPSecCertQueryResultImpl extends NIResultImpl implements
		NIIPSecCertQueryResult, Serializable {

	/**
	 * logger instance to log messages for this instance
	 */
	private static final Logger logger = NILoggerFactory.getLogger(NIIPSecCertQueryResultImpl.class);

	/**
	 * This will be used during remote call
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The caller's list is stored as is and returned as is by getIPSecCertificates, so the caller
	 * and this result share it.
	 */
	private List certificates = null;

	/**
	 * Constructor to create the results for query IPSec Certificates
	 * 
	 * @param connections
	 *            List of certificates
	 * @param wasSuccessful
	 *            If the call was successful
	 * @param errorCode
	 *            Error code for any exception
	 */
	public NIIPSecCertQueryResultImpl(List connections, boolean wasSuccessful,
			long errorCode) {
		super(wasSuccessful, errorCode);
		this.certificates = connections;

		// Call clearSetMethods on the certificates
		try {
			if (connections != null) {
				Iterator connectionItr = connections.iterator();
				// Elements ahead of the first NIResourceImpl are skipped; after it, each element
				// is cast, so a later element of another type throws ClassCastException.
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
			// A failure here is only logged; the result still holds the list, and entries after
			// the failing one are not processed.
			logger.throwable(ex);

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		if ((this.certificates != null) && (this.certificates.size() > 16)) {
			// Only print the type of the first element when there are more than 16 elements
			Class firstElem = this.certificates.get(0).getClass();
			return super.toString() + "; Resource: " + this.certificates.size()
					+ " instances of " + firstElem.getName();
		} else {
			return super.toString() + "; Resource: " + this.certificates;
		}
	} // toString

	/**
	 * See NIIPSecCertQueryResult#getSize()
	 * 
	 */
	public int getSize() {
		// A null list reports size 0, while getIPSecCertificates still returns null.
		return certificates == null ? 0 : certificates.size();
	}

	/**
	 * See NIIPSecCertQueryResult#getIPSecCertificates()
	 * 
	 */
	public List getIPSecCertificates() {
		return certificates;
	}
}
