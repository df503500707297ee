package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPasswordMinLengthQueryResult;

/**
 * Implements the interface for the results of a query of the minimum password
 * length value.
 * <p>Title: NI API</p>
 *
 */
public class NIPasswordMinLengthQueryResultImpl extends NIResultImpl
		implements NIPasswordMinLengthQueryResult {


	private static final long serialVersionUID = 1L;
	
	private int passwordMinLength;

	
	/**
	 * Construct the query results object by specifying success or failure and
	 * the minimum password length.
	 * @param successful boolean
	 * @param code int
	 * @param length int
	 */
	public NIPasswordMinLengthQueryResultImpl(boolean successful, int code, int length) {
		// The success flag and code go to the superclass. The length is kept even for a failed
		// query.
		super(successful, code);
		this.passwordMinLength = length;
	}


	public int getPasswordMinLength() {
		// This value is meaningful only after a successful query. Callers should check
		// isSuccessful() first.
		return passwordMinLength;
	} // getPasswordMinLength


	/**
	 * Return a printable string representation for this object
	 *
	 * @return String printable string
	 */
	public String toString()
	{
		StringBuffer rc = null;		
		// When the query fails, the stored length is left out and the code is shown in hex, e.g.
		// 26 as "1a".
		if (isSuccessful()) {
			rc = new StringBuffer("Query successful and passwordMinLength is: " + this.passwordMinLength);
		} else {
			rc = new StringBuffer("Query for passwordMinLength not successful and code is: " + Integer.toHexString(getCode()));
		}		
		return rc.toString();
	} // toString

} // NIPasswordMinLengthQueryResultImpl
