package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;

import java.util.regex.Pattern;

/**
 * Rules of a user's resource scope: "*" is the global scope; any other scope is a name of letters,
 * digits, '_', '.' and '-', and a trailing '*' makes it cover every scope that starts with the
 * name.
 */
public class NIUserScopeRules {

	public static final String GLOBAL_SCOPE = "*";

	public static final String DEFAULT_SCOPE = "PUBLIC";

	/**
	 * Checked before the format, so an empty or 33-character scope reports a length fault.
	 */
	private static final int MAX_SCOPE_LENGTH = 32;

	/**
	 * For example, "*", "SALES*" and "SALES.eu-1" match, while "*SALES", "SA*LES" and names with
	 * spaces do not. \p{Alnum} is ASCII only.
	 */
	private static final Pattern SCOPE_FORMAT = Pattern.compile("\\*|[\\p{Alnum}_.\\-]+\\*?");

	/**
	 * Gives an account without a scope the default one: global for the administrator groups,
	 * PUBLIC for the others.
	 */
	public static void applyDefaultUserScope(NIUserAccount account) {
		// An existing scope is kept. The cast requires the account to be an NIUserAccountImpl.
		if (account.getResourceScope() == null) {
			String[] groups = account.getUserGroups();
			boolean admin = (NISecurityUtil.isAdminAccount(groups) || NISecurityUtil.isSecurityAdminAccount(groups));
			((NIUserAccountImpl) account).setResourceScope(admin ? GLOBAL_SCOPE : DEFAULT_SCOPE);
		}
	}

	/**
	 * Users with no mapped scope are treated as PUBLIC.
	 */
	public static String convertNullUserScope(String scope) {
		return scope == null ? DEFAULT_SCOPE : scope;
	}

	/**
	 * @return 0 for a valid scope, else the result code of its length or format fault
	 */
	public static int validateUserScopeFormat(String scope) {
		if (scope == null || scope.length() == 0 || scope.length() > MAX_SCOPE_LENGTH) {
			return NISecurityResult.RESOURCE_SCOPE_LENGTH_INVALID;
		}
		return SCOPE_FORMAT.matcher(scope).matches() ? 0 : NISecurityResult.RESOURCE_SCOPE_FORMAT_INVALID;
	}

	/**
	 * True when a user of scope owner may act on a resource of scope target: the scopes are equal,
	 * or owner ends in '*' and target starts with owner's name.
	 */
	public static boolean covers(String owner, String target) {
		// A null scope on either side never grants access.
		if (owner == null || target == null) {
			return false;
		}
		// Stripping the '*' of "*" leaves "", which every target starts with, so the global scope
		// covers all. For example, "SALES*" covers "SALES" and "SALES_EU".
		if (owner.endsWith("*")) {
			return target.startsWith(owner.substring(0, owner.length() - 1));
		}
		// Without a trailing '*' only an identical scope is covered.
		return owner.equals(target);
	}
}
