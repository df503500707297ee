/*
 * Holds the local policy's user account list and its security settings entry. Each getter that
 * reads the accounts or a setting runs checkReadAccess first. That check throws
 * NIUnauthorizedServerException unless the caller holds one of the two administrator roles at
 * scope "*". The settings getters then read straight from the NISecurityTableEntry.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NIUserScopeAuthorizer;

import java.util.Vector;

/**
 * The local authentication policy: the user accounts, sorted by name, and the security settings
 * (login and password limits). Only an Administrator or SecurityAdministrator of global scope may
 * read them.
 */
public class NILocalAuthenticationPolicyImpl extends NIAuthenticationPolicyImpl implements NILocalAuthenticationPolicy {

	private static final long serialVersionUID = 1L;

	private final Vector userAccounts;

	private final NISecurityTableEntry securitySettings;

	public NILocalAuthenticationPolicyImpl(NIResourceID id, Vector userAccounts, boolean active, NISecurityTableEntry securitySettings) {
		super(id, active);
		this.userAccounts = userAccounts;
		this.securitySettings = securitySettings;
	}

	/**
	 * This returns the stored Vector itself, not a copy, so callers see and change the same list.
	 */
	public Vector getUserAccountsVector() {
		return userAccounts;
	}

	public NISecurityTableEntry getSecuritySettings() {
		return securitySettings;
	}

	private void checkReadAccess() throws NIUnauthorizedServerException {
		NIUserScopeAuthorizer authorizer = new NIUserScopeAuthorizer();
		// A caller passes when either isAuthorizedAs call returns true. When both return false,
		// the exception carries code 2 and nothing is read.
		if (!authorizer.isAuthorizedAs("Administrator", "*") && !authorizer.isAuthorizedAs("SecurityAdministrator", "*")) {
			throw new NIUnauthorizedServerException(2, "reading the local authentication policy needs an administrator of global scope");
		}
	}

	public NIUserAccount[] getUserAccounts() throws NIUnauthorizedServerException {
		// The check runs before the list is touched, so an unauthorized caller gets the exception
		// and no data.
		checkReadAccess();
		// toArray into a presized array returns a new NIUserAccount array on each call, so
		// changing that array leaves the stored Vector as it was. An element of another type would
		// make toArray throw ArrayStoreException.
		return (NIUserAccount[]) userAccounts.toArray(new NIUserAccount[userAccounts.size()]);
	}

	public int getDaysToExpire() throws NIUnauthorizedServerException {
		checkReadAccess();
		// This follows the same pattern as the other settings getters: check first, then read the
		// value from securitySettings.
		return securitySettings.getDaysToExpire();
	}

	public int getMaxFailedLogins() throws NIUnauthorizedServerException {
		checkReadAccess();
		return securitySettings.getMaxFailedLogins();
	}

	public int getPasswordHistory() throws NIUnauthorizedServerException {
		checkReadAccess();
		return securitySettings.getPasswordHistory();
	}

	public int getPasswordMinAge() throws NIUnauthorizedServerException {
		checkReadAccess();
		return securitySettings.getPasswordMinAge();
	}

	public int getPasswordMinLength() throws NIUnauthorizedServerException {
		checkReadAccess();
		return securitySettings.getPasswordMinLength();
	}
}
