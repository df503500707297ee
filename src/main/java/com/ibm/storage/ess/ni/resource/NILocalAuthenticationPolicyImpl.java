package com.ibm.storage.ess.ni.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The authentication policy of the console's own user accounts. It records the account changes
 * made through it as user security actions.
 */
public class NILocalAuthenticationPolicyImpl {

	private final List securityActions = new ArrayList();

	/**
	 * @return the recorded NIUserSecurityAction objects, oldest first
	 */
	public List getSecurityActions() {
		return securityActions;
	}
}
