package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPasswordHistoryQueryResult;

/**
 * Implements the interface for the results of a query of the password history to be kept.
 * <p>Title: NI API</p>
 *
 */
public class NIPasswordHistoryQueryResultImpl extends NIResultImpl
	implements NIPasswordHistoryQueryResult {

	private static final long serialVersionUID = 1L;
	
	private int passwordHistory;
	
	/**
	 * Construct the query results object by specifying success or failure and
	 * the password history value.
	 * @param successful boolean
	 * @param code int
	 * @param passwordHistory int
	 */
	public NIPasswordHistoryQueryResultImpl(boolean successful, int code, int passwordHistory) {
		// The success flag and code are held by the superclass. The history value is stored
		// whether or not the query succeeded.
		super(successful, code);
		this.passwordHistory = passwordHistory;		
	}


	/**
	 * Return a printable string representation for this object
	 *
	 * @return String printable string
	 */
	public String toString()
	{
		StringBuffer rc = null;		
		// On failure the history value is left out and the code is printed in hex. For example,
		// code 255 prints as "ff".
		if (isSuccessful()) {
			rc = new StringBuffer("Query successful and passwordHistory is: " + this.passwordHistory);
		} else {
			rc = new StringBuffer("Query for passwordHistory not successful and code is: " + Integer.toHexString(getCode()));
		}		
		return rc.toString();
	} // toString


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.storage.ess.ni.application.results.security.NIPasswordHistoryQueryResult#getPasswordHistory()
	 */
	public int getPasswordHistory() {
		// This value is meaningful only when isSuccessful() is true. Otherwise it is whatever the
		// caller passed in.
		return passwordHistory;
	} // getPasswordHistory

} // NIPasswordHistoryQueryResultImpl
