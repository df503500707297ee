package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;

/**
 * The server's security database: the security settings entry that login and password rules are
 * read from.
 */
public class NISecurityDatabaseHelper {

	private final NISecurityTableEntry securityEntry = new NISecurityTableEntry(5, 90, true, false, false);

	public NISecurityTableEntry getSecurityEntry() {
		return securityEntry;
	}
}
