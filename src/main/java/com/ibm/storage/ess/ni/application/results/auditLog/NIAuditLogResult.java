package com.ibm.storage.ess.ni.application.results.auditLog;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * Outcome of an audit log export.
 */
public interface NIAuditLogResult extends NIResult {
}
