package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;

/**
 * Checks the resource scope of the user whose command runs on the current thread against the
 * scope of what the command acts on. Work that no command of a user started (no command processor
 * thread or no authorization info) is not restricted.
 */
public class NIUserScopeAuthorizer {

	/**
	 * Only command processor threads carry a caller. Any other thread gives null and is not
	 * restricted.
	 */
	private NIAuthorizationInfo caller() {
		Thread thread = Thread.currentThread();
		return thread instanceof NICommandProcessor ? ((NICommandProcessor) thread).getAuthorizationInfo() : null;
	}

	/**
	 * True when the caller's scope covers the account's scope.
	 */
	public boolean isAuthorized(NIUserAccount account) {
		return isAuthorized(account.getResourceScope());
	}

	/**
	 * True when the caller's scope covers the given scope.
	 */
	public boolean isAuthorized(String scope) {
		NIAuthorizationInfo info = caller();
		// A caller with a null scope covers nothing, because covers returns false for null.
		return info == null || NIUserScopeRules.covers(info.getUserScope(), scope);
	}

	/**
	 * True when the caller belongs to the group and has exactly the given scope.
	 */
	public boolean isAuthorizedAs(String group, String scope) {
		NIAuthorizationInfo info = caller();
		return info == null || isAuthorizedAs(info, group, scope);
	}

	/**
	 * True when the user of the authorization belongs to the group and has exactly the given scope.
	 */
	public boolean isAuthorizedAs(NIAuthorizationInfo info, String group, String scope) {
		return info.authorizedAs(group) && scope.equals(info.getUserScope());
	}
}
