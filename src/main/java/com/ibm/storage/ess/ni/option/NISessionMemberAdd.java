/*
 * Singleton session option, used through its Option constant; it prints NISessionMemberAdd.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Adds volumes to a session.
 */
public final class NISessionMemberAdd extends NISession {

	private static final long serialVersionUID = 1L;

	public static final NISessionMemberAdd Option = new NISessionMemberAdd();

	private NISessionMemberAdd() {
	}
}
