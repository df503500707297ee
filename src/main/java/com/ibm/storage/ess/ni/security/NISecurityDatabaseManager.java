package com.ibm.storage.ess.ni.security;

/**
 * Gives access to the server's security database.
 */
public class NISecurityDatabaseManager {

	/**
	 * One helper per class loader, so every caller reads the same policies.
	 */
	private static final NISecurityDatabaseHelper helper = new NISecurityDatabaseHelper();

	public static NISecurityDatabaseHelper getDatabaseHelper() {
		return helper;
	}
}
