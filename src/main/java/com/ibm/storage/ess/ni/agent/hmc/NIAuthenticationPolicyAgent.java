package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.exception.NIServerException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the agents that apply the changes a client recorded in an authentication policy; a
 * change that fails leaves its code in result or its exception in serverException.
 */
public abstract class NIAuthenticationPolicyAgent implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The user groups a user account may belong to. */
	private static final List USER_GROUPS = Arrays.asList(new String[] { "Administrator", "SecurityAdministrator",
			"OperatorPhysicalConf", "OperatorLogicalConf", "OperatorServiceFunctions", "Monitor", "Default" });

	/** 0, or the code of the change that failed. */
	protected int result;

	/** The exception of the change that failed, or null. */
	protected NIServerException serverException;

	/** Set once the policy's security actions have all been applied. */
	protected boolean securityActionsApplied;

	/**
	 * @return the names among groups that are user groups, or null for null
	 */
	protected String[] verifyUserGroups(String[] groups) {
		// Null gives null rather than an empty array, so callers can tell no groups given from
		// none known.
		if (groups == null) {
			return null;
		}
		List known = new ArrayList();
		for (int i = 0; i < groups.length; i++) {
			// Matching is exact and case-sensitive. Unknown names are dropped without notice,
			// while order and duplicates are kept.
			if (USER_GROUPS.contains(groups[i])) {
				known.add(groups[i]);
			}
		}
		return (String[]) known.toArray(new String[known.size()]);
	}
}
