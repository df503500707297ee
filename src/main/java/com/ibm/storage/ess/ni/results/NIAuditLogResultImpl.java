package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogResult;

/**
 * Answer to an audit log export request: the key and port of the server's transfer socket.
 */
public class NIAuditLogResultImpl extends NIResultImpl implements NIAuditLogResult {

	private static final long serialVersionUID = 1L;

	private final String key;

	private final int port;

	/**
	 * Key and port are kept as given, also for a failed request. The caller checks isSuccessful
	 * before connecting to the transfer socket.
	 */
	public NIAuditLogResultImpl(boolean wasSuccessful, long errorCode, String key, int port) {
		super(wasSuccessful, errorCode);
		this.key = key;
		this.port = port;
	}

	public String getKey() {
		return key;
	}

	public int getPort() {
		return port;
	}
}
