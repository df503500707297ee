package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.security.NIPasswordMinAgeQueryResult;

/**
 * Class that represents the results of a query for the minimum password age
 * <p>Title: NI API</p>
 *
 *
 */
public class NIPasswordMinAgeQueryResultImpl extends NIResultImpl
		implements NIPasswordMinAgeQueryResult {

	private static final long serialVersionUID = 1L;

	private int passwordMinAge;

	/**
	 * Construct the query results object by specifying success or failure and
	 * the value of the minimum password age.
	 * @param successful boolean
	 * @param code int
	 * @param days int
	 */
	public NIPasswordMinAgeQueryResultImpl(boolean successful, int code, int days) {
		// The success flag and code are handled by the superclass. The day count is stored even
		// when the query failed.
		super(successful, code);
		this.passwordMinAge = days;
	} // constructor


	/**
	 * Return a printable string representation for this object
	 *
	 * @return String printable string
	 */
	public String toString()
	{
		StringBuffer rc = null;
		// On failure only the code is shown, in hex without a prefix. For example, code 16 prints
		// as "10".
		if (isSuccessful()) {
			rc = new StringBuffer("Query successful and passwordMinAge is: " + this.passwordMinAge);
		} else {
			rc = new StringBuffer("Query for passwordMinAge not successful and code is: " + Integer.toHexString(getCode()));
		}
		return rc.toString();
	} // toString


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.storage.ess.ni.application.results.security.NIPasswordMinAgeQueryResult#getPasswordMinAge()
	 */
	public int getPasswordMinAge() {
		// This value holds the minimum age in days. Check isSuccessful() before relying on it.
		return passwordMinAge;
	} // getPasswordMinAge


} // NIPasswordMinAgeQueryResultImpl
