/*
 * Wraps the PPRC paths a query returned, together with the success flag and code. The getter hands
 * back the same Vector the constructor received, so changes a caller makes to it show in this
 * result.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import java.util.Vector;

/**
 * PPRC paths answering a path query.
 */
public class NILogicalPathQueryResultImpl extends NIResultImpl implements NILogicalPathQueryResult {

	private static final long serialVersionUID = 1L;

	private final Vector<NILogicalPPRCPath> paths;

	public NILogicalPathQueryResultImpl(Vector<NILogicalPPRCPath> paths, boolean successful, long code) {
		super(successful, code);
		this.paths = paths;
	}

	public Vector<NILogicalPPRCPath> getLogicalPPRCPaths() {
		return paths;
	}
}
