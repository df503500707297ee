/*
 * Singleton session option, used through its Option constant; it prints NISessionMemberRemove.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Removes volumes from a session.
 */
public final class NISessionMemberRemove extends NISession {

	private static final long serialVersionUID = 1L;

	public static final NISessionMemberRemove Option = new NISessionMemberRemove();

	private NISessionMemberRemove() {
	}
}
