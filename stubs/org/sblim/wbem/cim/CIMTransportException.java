// Stands in for the outside CIM client library's class org.sblim.wbem.cim.CIMTransportException.
// Written from its callers (com.ibm.hsg.sra.ct.svc and .controller), not from the library.
package org.sblim.wbem.cim;

/**
 * The CIM server could not be reached or refused the login: id EXT_ERR_UNABLE_TO_CONNECT or
 * EXT_ERR_AUTHENTICATION. A CIMException, so SVCService's catch (CIMException) sees it too.
 */
public class CIMTransportException extends CIMException {
	private static final long serialVersionUID = 1L;

	public CIMTransportException(String id) {
		super(id);
	}

	public CIMTransportException(String id, String reason) {
		super(id, reason);
	}
}
