package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;

import java.util.Vector;

/**
 * An authentication policy: its ID, whether it is the active one, and the security actions (user
 * account changes) recorded on it for the server to apply.
 */
public abstract class NIAuthenticationPolicyImpl extends NIResourceImpl implements NIAuthenticationPolicy {

	private static final long serialVersionUID = 1L;

	private NIResourceID id;

	private boolean active;

	/**
	 * getSecurityActions hands out this vector itself, not a copy, so callers add to and read from
	 * the same list the policy holds.
	 */
	private Vector securityActions = new Vector();

	protected NIAuthenticationPolicyImpl(NIResourceID id, boolean active) {
		this.id = id;
		this.active = active;
	}

	public NIResourceID getID() {
		return id;
	}

	/**
	 * Unlike the recording setters of other resources, this does not call addChangedMethod.
	 */
	public void setID(NIResourceID id) {
		this.id = id;
	}

	public boolean isActive() {
		return active;
	}

	public Vector getSecurityActions() {
		return securityActions;
	}

	/**
	 * @return the authenticator that tests logins under this policy
	 */
	public NIClientAuthenticator getAuthenticator() {
		// A new authenticator is built on each call; none is kept on the policy.
		return new NIClientAuthenticator(this);
	}
}
