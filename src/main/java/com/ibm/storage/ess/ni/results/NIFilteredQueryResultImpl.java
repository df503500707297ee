package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIFilteredQueryResult;

import java.util.List;

/**
 * The ids of the volumes of a query that pass a filter.
 */
public class NIFilteredQueryResultImpl extends NIConfigQueryResultImpl implements NIFilteredQueryResult {

	/**
	 * The serialized form is tied to this value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The raw List is handed to the superclass unchanged.
	 */
	public NIFilteredQueryResultImpl(List ids, boolean successful, long code) {
		super(ids, successful, code);
	}
}
