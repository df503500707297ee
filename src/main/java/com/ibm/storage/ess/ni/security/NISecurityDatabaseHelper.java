package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The server's security database: the security settings entry that login and password rules are
 * read from, the authentication policies by their ID and the names of the user accounts that
 * CIM agents log in with.
 */
public class NISecurityDatabaseHelper {

	/**
	 * One settings entry is built at construction and shared by every reader.
	 */
	private final NISecurityTableEntry securityEntry = new NISecurityTableEntry(5, 90, true, false, false);

	private final Map policies = new HashMap();

	private final Set cimAgentUserAccounts = new HashSet();

	public NISecurityTableEntry getSecurityEntry() {
		return securityEntry;
	}

	/**
	 * @return the stored policy with the ID, or null
	 */
	public synchronized NIAuthenticationPolicy getPolicy(NIAuthenticationPolicyID id) {
		return (NIAuthenticationPolicy) policies.get(id);
	}

	/**
	 * Stores the policy under the ID, replacing the one stored before.
	 */
	public synchronized void modifyPolicy(NIAuthenticationPolicyID id, NIAuthenticationPolicy policy) {
		// A put replaces any policy stored under an equal ID.
		policies.put(id, policy);
	}

	public synchronized boolean isCIMAgentUserAccount(String userName) {
		return cimAgentUserAccounts.contains(userName);
	}
}
