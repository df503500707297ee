/*
 * Holds the credentials of one login, set once at construction. NIClientAuthenticator reads the
 * user name to find the user's mapped groups and scope.
 */
package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;

/**
 * User name and password a client authenticates with.
 */
public class NIAuthenticationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String username;

	private final String password;

	public NIAuthenticationInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
