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

	public NIAuthorizationInfo(String userName, NIUserGroup[] userGroups) {
		this.userName = userName;
		this.userGroups = userGroups;
	}

	public String getUserName() {
		return userName;
	}

	public NIUserGroup[] getUserGroups() {
		return userGroups;
	}
}
