package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;

import java.io.Serializable;

/**
 * The user a command runs for and the user groups that user belongs to.
 */
public class NIAuthorizationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userName;

	private final NIUserGroup[] userGroups;

	private String userScope;

	/**
	 * This constructor leaves the scope null.
	 */
	public NIAuthorizationInfo(String userName, NIUserGroup[] userGroups) {
		this.userName = userName;
		this.userGroups = userGroups;
	}

	/**
	 * @param userScope the scope of resources the user may work on, or null
	 */
	public NIAuthorizationInfo(String userName, NIUserGroup[] userGroups, String userScope) {
		this(userName, userGroups);
		this.userScope = userScope;
	}

	public String getUserName() {
		return userName;
	}

	public NIUserGroup[] getUserGroups() {
		return userGroups;
	}

	public String getUserScope() {
		return userScope;
	}

	/**
	 * True when the user belongs to the named user group.
	 */
	public boolean authorizedAs(String group) {
		// A null group array, or a null entry in it, never matches. Matching is exact and
		// case-sensitive.
		for (int i = 0; userGroups != null && i < userGroups.length; i++) {
			if (userGroups[i] != null && group.equals(userGroups[i].getName())) {
				return true;
			}
		}
		return false;
	}
}
