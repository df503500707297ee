package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;

/**
 * Dual control of the two administrator roles: only an Administrator may grant or change what
 * belongs to the Administrator group, and only a SecurityAdministrator what belongs to the
 * SecurityAdministrator group. Work that no user's command started (no authorization info) is
 * not restricted.
 */
public class NIDualControlSupervisor {

	private static final String ADMIN_GROUP = "Administrator";

	private static final String SECURITY_ADMIN_GROUP = "SecurityAdministrator";

	/**
	 * @throws NIUnauthorizedServerException if the caller may not change an account of the
	 *             account's groups
	 */
	public static void authorizeUserAccount(NIAuthorizationInfo info, NIUserAccount account) throws NIUnauthorizedServerException {
		// Each of the account's groups is checked, so holding one admin role does not let a caller
		// grant the other.
		authorizeUserGroups(info, account.getUserGroups());
	}

	public static void authorizeUserGroups(NIAuthorizationInfo info, String[] groups) throws NIUnauthorizedServerException {
		// The first unauthorized group throws, and a null group array passes.
		for (int i = 0; groups != null && i < groups.length; i++) {
			authorizeUserGroup(info, groups[i]);
		}
	}

	public static void authorizeUserGroup(NIAuthorizationInfo info, String group) throws NIUnauthorizedServerException {
		// A null info means the work is not a user's command and is not restricted.
		if (info == null) {
			return;
		}
		// Only the two admin group names are guarded, and the match is exact and case-sensitive.
		// Every other group passes.
		if ((ADMIN_GROUP.equals(group) || SECURITY_ADMIN_GROUP.equals(group)) && !info.authorizedAs(group)) {
			throw new NIUnauthorizedServerException(2, "user " + info.getUserName() + " is not in group " + group);
		}
	}
}
