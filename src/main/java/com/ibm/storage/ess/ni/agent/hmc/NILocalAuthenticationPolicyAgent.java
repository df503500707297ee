/*
 * Manages a local user-account policy. initiate binds the agent to a policy and takes that
 * policy's account Vector and security-settings entry; the commands then edit them, and
 * getUpdatedPolicy packages them into a new policy object. Commands report failure through the
 * inherited result code or serverException fields instead of throwing. Most account commands read
 * the caller's authorization from the current thread, which must be an NICommandProcessor, and
 * pass dual-control and user-scope checks before changing an account. Every lookup is a binary
 * search, so the account list has to stay sorted throughout.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NILocalAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NIDualControlSupervisor;
import com.ibm.storage.ess.ni.security.common.NIPasswordRules;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.security.common.NIUserScopeAuthorizer;
import com.ibm.storage.ess.ni.security.common.NIUserScopeRules;

import java.util.Collections;
import java.util.Vector;

public class NILocalAuthenticationPolicyAgent extends NIAuthenticationPolicyAgent implements NILocalAuthenticationPolicy {

	private static final long serialVersionUID = 1L;
	private NILocalAuthenticationPolicyImpl localPolicy;
	/**
	 * Account list taken from the bound policy in initiate; it must stay sorted by the accounts'
	 * natural ordering, because every lookup here uses Collections.binarySearch on it.
	 */
	private Vector userAccountsList;
	/**
	 * Settings entry from the bound policy; it supplies the password minimum length for password
	 * checks and validates and stores the policy settings.
	 */
	private NISecurityTableEntry settingsEntry;
	private static final Logger logger = NILoggerFactory.getLogger(NILocalAuthenticationPolicyAgent.class);
	/**
	 * Checks whether the caller may act on a given account or scope; a failed check sets the same
	 * result code at every call site.
	 */
	private NIUserScopeAuthorizer userScopeAuthorizer;
	
	public NILocalAuthenticationPolicyAgent() {
		super();
		userScopeAuthorizer = new NIUserScopeAuthorizer();
	}

	/**
	 * Inserts element at its sorted position only when no equal element exists. It returns false
	 * on a duplicate and leaves the list unchanged. binarySearch returns -(insertion point) - 1
	 * when the element is absent, so -3 gives an insert index of |-3 + 1| = 2. Before insertion
	 * the element must be an NIResourceImpl, and its set-method record is cleared.
	 */
	private boolean addToList(Vector list, Object element) {
		boolean added = true;

		int searchIndex = Collections.binarySearch(list, element);
		if (searchIndex < 0) {
			int insertIndex = Math.abs(searchIndex + 1);
			((NIResourceImpl) element).clearSetMethods();
			list.add(insertIndex, element);
		} else {
			added = false;
		}

		return added;
	}

	/**
	 * Removes the element found by binary search; logs an error and returns false when it is
	 * absent, so the list must be sorted for removal to succeed.
	 */
	private boolean removeFromList(Vector list, Object element) {
		boolean removed = true;

		int searchIndex = Collections.binarySearch(list, element);

		if (searchIndex >= 0) {
			list.remove(searchIndex);
		} else {
			logger.error("removeFromList failed");
			removed = false;
		}

		return removed;
	}

	/**
	 * Returns the element's index when present, otherwise a negative insertion marker, as
	 * Collections.binarySearch does.
	 */
	private int findInList(Vector list, Object element) {
		return Collections.binarySearch(list, element);
	}

	/**
	 * Must run before any other method, because the list, settings and policy fields stay null
	 * until it does; the argument must be an NILocalAuthenticationPolicyImpl or the cast fails.
	 */
	public void initiate(NIAuthenticationPolicy policy) {
		localPolicy = (NILocalAuthenticationPolicyImpl) policy;
		userAccountsList = localPolicy.getUserAccountsVector();
		settingsEntry = localPolicy.getSecuritySettings();
	}

	/**
	 * Returns null unless the inherited securityActionsApplied flag is set; otherwise it builds a
	 * fresh policy from the current list and settings, keeping the original ID and active state.
	 */
	public NIAuthenticationPolicy getUpdatedPolicy() {

		NILocalAuthenticationPolicyImpl updated = null;

		if (securityActionsApplied) {
			updated = new NILocalAuthenticationPolicyImpl(localPolicy.getID(), userAccountsList, localPolicy.isActive(),
					settingsEntry);
		}

		return updated;
	}

	/**
	 * Checks run in this order: account and name present, name format, dual-control authorization,
	 * password format, scope format, scope authorization, group verification, duplicate name. The
	 * first failure sets result, or serverException for authorization, and the list is left
	 * unchanged.
	 */
	public void addUserAccount(NIUserAccount account) {
		String name;
		if (account == null || ((name = account.getName()) == null)) {
			result = -1099689716;
		} else if (!NISecurityUtil.isUserAccountNameFormatValid(name)) {
			result = -1099689680;
		} else {
			try {
				NIDualControlSupervisor.authorizeUserAccount(((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo(), account);
			} catch (NIUnauthorizedServerException e) {
				serverException = e;
				return;
			}

			// The passed account must be an NIUserAccountImpl for its password to be read.
			String password = ((NIUserAccountImpl) account).getPassword();
			if (!NIPasswordRules.isPasswordFormatValid(password, name, settingsEntry.getPasswordMinLength())) {
				result = -1099689725;
			} else {
				// This writes the default scope into the caller's account object before the scope
				// is validated.
				NIUserScopeRules.applyDefaultUserScope(account);
				int validateUserScopeFormat =  NIUserScopeRules.validateUserScopeFormat(account.getResourceScope());
				if (validateUserScopeFormat == 0){
					// Scope authorization is consulted only after the format check returns zero,
					// and a refusal replaces that zero with an error code.
					if (!userScopeAuthorizer.isAuthorized(account)){
						validateUserScopeFormat = -1099688428;
					}
				}
				
				if (validateUserScopeFormat == 0) {
					String[] groups = this.verifyUserGroups(account.getUserGroups());
					NIUserAccountImpl newAccount = new NIUserAccountImpl(name, password, groups, account.getResourceScope());
					// The duplicate check searches with a new object built from the verified
					// groups, and that same object is the one inserted, ordered by the name.
					int searchIndex = Collections.binarySearch(userAccountsList, newAccount);
					if (searchIndex < 0) {
						// New accounts start with an expired password, and insertion keeps the
						// list sorted.
						newAccount.setPasswordExpired(true);
						int insertIndex = Math.abs(searchIndex + 1);
						userAccountsList.add(insertIndex, newAccount);
					} else {
						result = -1099689598;
					}
				} else {
					//validateUserScopeFormat contains the correct errocode to return
					result = validateUserScopeFormat;
				}
			}
		}

	}

	/**
	 * Adds one group to an existing account. A missing name or group is a parameter error; an
	 * unknown name sets the not-found code.
	 */
	public void assignUserAccount(String userName, String userGroup) {
		if (userName == null || userGroup == null) {
			serverException = new NIParameterInvalidServerException(2, null,
					"the userName/userGroup cannot be null");
		} else {
			NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
			int index = Collections.binarySearch(userAccountsList, searchKey);
			if (index >= 0) {
				NIUserAccountImpl account = (NIUserAccountImpl) userAccountsList.get(index);
				NIAuthorizationInfo authorizationInfo = ((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo();
				// Callers may not change their own group membership; the check is skipped when no
				// authorization info is present.
				if (authorizationInfo != null && authorizationInfo.getUserName().equals(userName)) {
					result = -1099688412;
				} else {
					try {
						NIDualControlSupervisor.authorizeUserAccount(authorizationInfo, account);
						// Both the target account and the requested group must pass dual control
						// before anything changes.
						NIDualControlSupervisor.authorizeUserGroup(authorizationInfo, userGroup);
					} catch (NIUnauthorizedServerException e) {
						serverException = e;
						return;
					}
					if (userScopeAuthorizer.isAuthorized(account)) {
						String[] groups = this.verifyUserGroups(new String[] { userGroup });
						// verifyUserGroups returning null or an empty array means the group was
						// rejected.
						if (groups != null && groups.length > 0) {
							account.addUserGroup(userGroup);
							// The same object goes back at the same index; the name is unchanged,
							// so sort order is preserved.
							userAccountsList.set(index, account);
						} else {
							result = -1099689599;
						}
					} else {
						result = -1099688423;
					}
				}
			} else {
				result = -1099689600;
			}
		}
	}

	/**
	 * Removes an account after dual-control and scope checks. Deleting one's own account is
	 * refused only while this policy is active.
	 */
	public void deleteUserAccount(String userName) {
		NIAuthorizationInfo authorizationInfo = ((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo();
		if (userName == null) {
			serverException = new NIParameterInvalidServerException(2, null,
					"the userName cannot be null");
		} else if (localPolicy.isActive() && authorizationInfo.getUserName().equals(userName)) {
			result = -1099688424;
		} else {
			NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
			int index = Collections.binarySearch(userAccountsList, searchKey);
			if (index >= 0) {
				NIUserAccountImpl account = (NIUserAccountImpl) userAccountsList.get(index);
				try {
					NIDualControlSupervisor.authorizeUserAccount(authorizationInfo, account);
				} catch (NIUnauthorizedServerException e) {
					serverException = e;
					return;
				}
				if(userScopeAuthorizer.isAuthorized(account)){
					userAccountsList.remove(index);
				} else {
					result = -1099688423;
				}
			} else {
				result = -1099689600;
			}
		}
	}

	/**
	 * Locks an account under the same checks as delete; self-locking is refused only while the
	 * policy is active.
	 */
	public void lockUserAccount(String userName) {
		NIAuthorizationInfo authorizationInfo = ((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo();
		if (userName == null) {
			serverException = new NIParameterInvalidServerException(2, null,
					"the userName cannot be null");
		} else if (localPolicy.isActive() && authorizationInfo.getUserName().equals(userName)) {
			result = -1099688415;
		} else {
			NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
			int index = Collections.binarySearch(userAccountsList, searchKey);
			if (index >= 0) {
				NIUserAccountImpl account = (NIUserAccountImpl) userAccountsList.get(index);
				try {
					NIDualControlSupervisor.authorizeUserAccount(authorizationInfo, account);
				} catch (NIUnauthorizedServerException e) {
					serverException = e;
					return;
				}
				if(userScopeAuthorizer.isAuthorized(account)){
					account.setAccountLocked(true);
					userAccountsList.set(index, account);
				} else {
					result = -1099688423;
				}
			} else {
				result = -1099689600;
			}
		}
	}

	/**
	 * Renames an account only when oldName exists and newName is free. Both indices are computed
	 * before any change. With oldName missing, the not-found code wins even if newName is also
	 * taken; otherwise a taken newName sets the duplicate-name code.
	 */
	public void modifyUserAccountName(String oldName, String newName) {
		if (oldName == null || newName == null) {
			serverException = new NIParameterInvalidServerException(2, null,
					"the oldUserName/newUserName cannot be null");
		} else if (!NISecurityUtil.isUserAccountNameFormatValid(newName)) {
			result = -1099689680;
		} else {
			NIUserAccountImpl oldKey = new NIUserAccountImpl(oldName, "");
			NIUserAccountImpl newKey = new NIUserAccountImpl(newName, "");
			int oldIndex = findInList(userAccountsList, oldKey);
			int newIndex = findInList(userAccountsList, newKey);

			if (oldIndex >= 0 && newIndex < 0) {
				NIUserAccountImpl account = (NIUserAccountImpl) userAccountsList.get(oldIndex);
				try {
					NIDualControlSupervisor.authorizeUserAccount(((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo(), account);
				} catch (NIUnauthorizedServerException e) {
					serverException = e;
					return;
				}
				if (userScopeAuthorizer.isAuthorized(account)) {
					// Removal must happen before setName, because the binary search locates the
					// account by its old name; re-adding then places it at the new name's sorted
					// position.
					removeFromList(userAccountsList, account);
					account.setName(newName);

					addToList(userAccountsList, account);
				} else {
					result = -1099688423;
				}
			} else if (oldIndex < 0) {
				result = -1099689600;
			} else {
				result = -1099689598;
			}
		}
	}

	/**
	 * Password changes pass dual control, scope authorization, the minimum-age rule, format rules
	 * against the current minimum length and the account's new-password check, in that order. Each
	 * refusal has its own result code.
	 */
	public void modifyUserAccountPassword(String userName, String newPassword) {
		if (userName == null || newPassword == null) {
			serverException = new NIParameterInvalidServerException(2, null,
					"the userName/newPassword cannot be null");
		} else {
			NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
			int index = Collections.binarySearch(userAccountsList, searchKey);
			if (index >= 0) {
				NIUserAccountImpl account = (NIUserAccountImpl) userAccountsList.get(index);
				NIAuthorizationInfo authorizationInfo;
				try {
					authorizationInfo = ((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo();
					NIDualControlSupervisor.authorizeUserAccount(authorizationInfo, account);
				} catch (NIUnauthorizedServerException e) {
					serverException = e;
					return;
				}
				if (userScopeAuthorizer.isAuthorized(account)) {
					if (NISecurityUtil.meetPasswordMinAgePolicy(authorizationInfo, account)) {
						if (NIPasswordRules.isPasswordFormatValid(newPassword, userName, settingsEntry.getPasswordMinLength())) {
							if (account.isPasswordNew(newPassword)) {
								account.setPassword(newPassword);
								userAccountsList.set(index, account);
							} else {
								result = -1099689724;
							}
						} else {
							result = -1099689725;
						}
					} else {
						result = -1099688406;
					}
				} else {
					result = -1099688423;
				}
			} else {
				result = -1099689600;
			}
		}
	}

	/**
	 * Replaces the whole list. It is cleared first, then each account is verified and added with
	 * an expired password; the first failing account stops the loop and leaves the earlier ones in
	 * place. With accounts A, B, C where B fails, the list holds only A and result holds B's
	 * error. An empty array leaves the list empty and result untouched.
	 */
	public void setUserAccountList(NIUserAccount[] accounts) {
		if (accounts == null) {
			serverException = new NIParameterInvalidServerException(2, null,
					"the new accounts list cannot be null");
		} else {
			userAccountsList.clear();
			for (int i = 0; i < accounts.length; i++) {
				if ((result = verifyUserAccount(accounts[i])) == 0) {
					((NIUserAccountImpl) accounts[i]).setPasswordExpired(true);
					userAccountsList.add(accounts[i]);
				} else {
					break;
				}
			}
			// Sorting runs even after a break, because the additions above ignore order and
			// lookups need a sorted list.
			Collections.sort(userAccountsList);
		}
	}

	/**
	 * Checks only that the name is present and that the password meets the format rules; groups,
	 * scope and duplicate names are not examined here.
	 */
	private int verifyUserAccount(NIUserAccount account) {
		int error = 0;
		NIUserAccountImpl impl = (NIUserAccountImpl) account;
		if (impl == null || impl.getName() == null) {
			error = -1099689716;
		} else if (!NIPasswordRules.isPasswordFormatValid(impl.getPassword(), impl.getName(),
				settingsEntry.getPasswordMinLength())) {
			error = -1099689725;
		}
		return error;
	}

	/**
	 * Removes one group from an account. Callers may not change their own membership, and the
	 * group must pass verifyUserGroups before removal.
	 */
	public void unassignUserAccount(String userName, String userGroup) {
		if (userName == null || userGroup == null) {
			serverException = new NIParameterInvalidServerException(2, null,
					"the userName/userGroup cannot be null");
		} else {
			NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
			int index = Collections.binarySearch(userAccountsList, searchKey);
			if (index >= 0) {
				NIUserAccountImpl account = (NIUserAccountImpl) userAccountsList.get(index);
				NIAuthorizationInfo authorizationInfo = ((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo();
				if (authorizationInfo != null && authorizationInfo.getUserName().equals(userName)) {
					result = -1099688412;
					return;
				} else {
					try {
						NIDualControlSupervisor.authorizeUserAccount(authorizationInfo, account);
					} catch (NIUnauthorizedServerException e) {
						serverException = e;
						return;
					}
					if (localPolicy.isActive() && authorizationInfo.getUserName().equals(userName)) {
						// Unassignment of the current user from group
						// "Administrator" or "SecurityAdministrator"
						String adminGroup = "Administrator";
						if (authorizationInfo.authorizedAs(adminGroup) && adminGroup.equals(userGroup)) {
							result = -1099688415;
							return;
						}

						String secAdminGroup = "SecurityAdministrator";
						if (authorizationInfo.authorizedAs(secAdminGroup) && secAdminGroup.equals(userGroup)) {
							result = -1099688415;
							return;
						}
					}
					if(userScopeAuthorizer.isAuthorized(account)){
						String[] groups = this.verifyUserGroups(new String[] { userGroup });
						if (groups != null && groups.length > 0) {
							account.removeUserGroup(userGroup);
							userAccountsList.set(index, account);
						} else {
							result = -1099689599;
						}
					} else {
						result = -1099688423;
					}
					
				}
			} else {
				result = -1099689600;
			}
		}
	}

	/**
	 * Unlocks an account after dual-control and scope checks; unlike locking, there is no
	 * self-account restriction.
	 */
	public void unlockUserAccount(String userName) {
		if (userName == null) {
			serverException = new NIParameterInvalidServerException(2, null,
					"the userName cannot be null");
		} else {
			NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
			int index = Collections.binarySearch(userAccountsList, searchKey);
			if (index >= 0) {
				NIUserAccountImpl account = (NIUserAccountImpl) userAccountsList.get(index);
				try {
					NIDualControlSupervisor.authorizeUserAccount(((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo(), account);
				} catch (NIUnauthorizedServerException e) {
					serverException = e;
					return;
				}
				if (userScopeAuthorizer.isAuthorized(account)) {
					account.setAccountLocked(false);
					userAccountsList.set(index, account);
				} else {
					result = -1099688423;
				}
			} else {
				result = -1099689600;
			}
		}
	}

	/**
	 * Each of these getters delegates to the bound policy and returns -1 when that policy refuses
	 * with NIUnauthorizedServerException, so callers cannot tell a refusal from a stored -1.
	 */
	public int getDaysToExpire() {
		try {
			return localPolicy.getDaysToExpire();
		} catch (NIUnauthorizedServerException e) {
			logger.throwable(e);
			return -1;
		}
	}

	public int getMaxFailedLogins() {
		try {
			return localPolicy.getMaxFailedLogins();
		} catch (NIUnauthorizedServerException e) {
			logger.throwable(e);
			return -1;
		}
	}

	public int getPasswordHistory() {
		try {
			return localPolicy.getPasswordHistory();
		} catch (NIUnauthorizedServerException e) {
			logger.throwable(e);
			return -1;
		}
	}

	public int getPasswordMinAge() {
		try {
			return localPolicy.getPasswordMinAge();
		} catch (NIUnauthorizedServerException e) {
			logger.throwable(e);
			return -1;
		}
	}

	public int getPasswordMinLength() {
		try {
			return localPolicy.getPasswordMinLength();
		} catch (NIUnauthorizedServerException e) {
			logger.throwable(e);
			return -1;
		}
	}

	/**
	 * A refused read yields an empty array, not null.
	 */
	public NIUserAccount[] getUserAccounts() {
		try {
			return localPolicy.getUserAccounts();
		} catch (NIUnauthorizedServerException e) {
			logger.throwable(e);
			return new NIUserAccount[0];
		}
	}

	/**
	 * Each setter stores a value only when the settings entry accepts it; otherwise the entry is
	 * unchanged and result gets that setting's own error code.
	 */
	public void setDaysToExpire(int days) {
		if (settingsEntry.isValidDaysToExpire(days)) {
			settingsEntry.setDaysToExpire(days);
		} else {
			result = -1099688410;
		}
	}

	public void setMaxFailedLogins(int count) {
		if (settingsEntry.isValidMaxFailedLogins(count)) {
			settingsEntry.setMaxFailedLogins(count);
		} else {
			result = -1099688411;
		}
	}

	public void setPasswordHistory(int count) {
		if (settingsEntry.isValidPasswordHistory(count)) {
			settingsEntry.setPasswordHistory(count);
		} else {
			result = -1099688407;
		}
	}

	public void setPasswordMinAge(int days) {
		if (settingsEntry.isValidPasswordMinAge(days)) {
			settingsEntry.setPasswordMinAge(days);
		} else {
			result = -1099688409;
		}
	}

	public void setPasswordMinLength(int length) {
		if (settingsEntry.isValidPasswordMinLength(length)) {
			settingsEntry.setPasswordMinLength(length);
		} else {
			result = -1099688408;
		}
	}

	/**
	 * Delegates entirely to the settings entry, and no result code is set.
	 */
	public void resetPasswordSettings() {
		settingsEntry.resetPasswordSettings();
	}

	public NIResourceID getID() {
		return localPolicy.getID();
	}

	public boolean isActive() {
		return localPolicy.isActive();
	}

	public void setID(NIResourceID id) {
		localPolicy.setID(id);
	}

	/**
	 * Checks are made only when securityActionsApplied is set; otherwise the method returns
	 * without examining info. A missing account throws failure 2 and a wrong password throws
	 * failure 1. A correct password still throws NIUnauthorizedServerException unless the account
	 * is in the Administrator group with scope "*".
	 */
	public void authenticateAdminAccount(NIAuthenticationInfo info) throws NIAuthenticationFailureException,
			NIUnauthorizedServerException {
		if (securityActionsApplied) {
			int adminFound = 0;
			// Search for user account with the specified name
			NIUserAccountImpl searchKey = new NIUserAccountImpl(info.getUsername(), "");

			int index = Collections.binarySearch(userAccountsList, searchKey);
			if (index >= 0) {
				NIUserAccountImpl account = (NIUserAccountImpl) userAccountsList.get(index);
				
				if (account.checkPassword(info.getPassword())) {
					// User account and password must belongs to the Administrator group with scope '*' to be activated.
					boolean scopeIsAll = "*".equals(account.getResourceScope());
					String[] userGroups = account.getUserGroups();
					
					if (userGroups != null) {
						for (int g = 0; g < userGroups.length; g++) {
							if ("Administrator".equals(userGroups[g])) {
								adminFound = 1;
								break;
							}
						}
					}
					// Both conditions are required: an administrator limited to a narrower scope
					// is refused just like a non-administrator.
					if (adminFound == 0 || !scopeIsAll) {
						throw new NIUnauthorizedServerException(2, -1099688426);
					}
				} else {
					// Password is incorrect
					throw new NIAuthenticationFailureException(1);
				}
			} else {
				// User account doesn't exist
				throw new NIAuthenticationFailureException(2);
			}
		}
	}

	/**
	 * The argument is ignored; actions always come from the policy bound in initiate.
	 */
	protected Vector getUserSecurityActions(NIAuthenticationPolicy policy) {
		return localPolicy.getSecurityActions();
	}
	/**
	 * The scope is normalised, format-checked and authorized before userName is examined, so a bad
	 * scope is reported even when the name is null. Changing one's own scope is refused while the
	 * policy is active, and the target account must then pass dual control and scope
	 * authorization.
	 */
	public void modifyUserResourceScope(String userName, String resourceScope){
		NIAuthorizationInfo authorizationInfo = ((NICommandProcessor) Thread.currentThread()).getAuthorizationInfo();
		String scope = NIUserScopeRules.convertNullUserScope(resourceScope);
		int validateUserScopeFormat = NIUserScopeRules.validateUserScopeFormat(scope);
		if (validateUserScopeFormat == 0){
				if (!userScopeAuthorizer.isAuthorized(scope)){
					validateUserScopeFormat = -1099688423;
				}
			 }
		if (validateUserScopeFormat != 0){
			    result = validateUserScopeFormat;
		} else if (userName == null) {
			result = -1099689716;
		} else if (localPolicy.isActive() && authorizationInfo.getUserName().equals(userName)) {
			result = -1099688415;
		} else {
			NIUserAccountImpl searchKey = new NIUserAccountImpl(userName, "");
			int index = Collections.binarySearch(userAccountsList, searchKey);
			if (index >= 0) {
				NIUserAccountImpl account = (NIUserAccountImpl) userAccountsList.get(index);
				try {
					NIDualControlSupervisor.authorizeUserAccount(authorizationInfo, account);
				} catch (NIUnauthorizedServerException e) {
					serverException = e;
					return;
				}
				if (userScopeAuthorizer.isAuthorized(account)) {
					account.setResourceScope(scope);
					userAccountsList.set(index, account);
				} else {
					result = -1099688423;
				}
			} else {
				result = -1099689600;
			}
		}
	}
	

}
