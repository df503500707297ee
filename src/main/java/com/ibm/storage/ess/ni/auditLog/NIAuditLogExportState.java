package com.ibm.storage.ess.ni.auditLog;

/**
 * Settings of an audit log file transfer.
 */
public final class NIAuditLogExportState {

	/** Bytes moved in one step of a transfer. */
	public static final long CHUNK_SIZE = 8192;

	/**
	 * Holds constants only; never instantiated.
	 */
	private NIAuditLogExportState() {
	}
}
