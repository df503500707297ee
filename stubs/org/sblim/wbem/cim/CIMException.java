// Stands in for the outside CIM client library's class org.sblim.wbem.cim.CIMException.
// Written from its callers (com.ibm.hsg.sra.ct.svc and .controller), not from the library.
package org.sblim.wbem.cim;

/**
 * A failed CIM request. Unchecked, since most call sites catch nothing. getID() and getMessage()
 * both give the error id (e.g. "CIM_ERR_NOT_FOUND"): SVCService tests the one or the other.
 * The optional reason only shows in toString().
 */
public class CIMException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String id;
	private final String reason;

	public CIMException(String id) {
		this(id, null);
	}

	public CIMException(String id, String reason) {
		super(id);
		this.id = id;
		this.reason = reason;
	}

	public String getID() {
		return id;
	}

	public String toString() {
		return getClass().getName() + ": " + id + (reason == null ? "" : " (" + reason + ")");
	}
}
