/*
 * Implements the security service contract so that every operation fails at once with an
 * NIUnsupportedException carrying the same message. This covers user account and group management,
 * password rules, audit logging and authentication policies. No method reads or writes state,
 * opens a connection or inspects its arguments, so calls need no particular order and behave the
 * same on null, empty or out-of-range input. Each method declares a result type, but none is ever
 * built; callers learn from the exception that the operation is unavailable.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogResult;
import com.ibm.storage.ess.ni.application.results.security.NIDaysToExpireQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIGroupsInUserAccountQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIMaxFailedLoginsQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPasswordHistoryQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPasswordMinAgeQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPasswordMinLengthQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyResult;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsInGroupQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserAccountsQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserGroupQueryResult;
import com.ibm.storage.ess.ni.application.results.security.NIUserGroupsQueryResult;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.io.File;

/**
 * Holds no fields, so one instance can be shared by any number of callers and threads without
 * coordination, and every instance behaves identically.
 */
public class NISecurityServiceImpl
implements NISecurityService
{
  /**
   * The communication client argument is neither stored nor used, so passing null here does not
   * fail and building the service never contacts a server; the failure only surfaces once an
   * operation is called.
   */
  public NISecurityServiceImpl(NICommunicationClient clientCommunication)
  {
  }
  
  /**
   * Account creation is refused before the account object is examined, so a null or half-filled
   * account gets the same exception as a complete one.
   */
  public NISecurityResult addUserAccount(NIUserAccount account)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Deletion throws before the name is checked, so no account is removed and a caller has nothing
   * to undo after catching the exception.
   */
  public NISecurityResult deleteUserAccount(String userName)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Renaming fails for any pair of names, including identical or null ones, since neither argument
   * is read.
   */
  public NISecurityResult modifyUserAccountName(String userName, String newUserName)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Validation never succeeds, so a caller cannot use a passing validation as the precondition for
   * the later password change; both steps throw.
   */
  public NISecurityResult validateNewPassword(String accountName, String newPassword)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NISecurityResult modifyUserAccountPassword(String accountName, String newPassword)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Verification throws instead of returning a negative result, so a caller must treat the
   * exception as "could not verify" and not as a wrong password.
   */
  public NISecurityResult verifyUserPassword(String userName, String password)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Locking and unlocking both refuse the call, so an account's lock state is left exactly as it
   * was before.
   */
  public NISecurityResult lockUserAccount(String userName)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NISecurityResult unlockUserAccount(String userName)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Assignment and the matching unassignment throw without looking at either name, so no group
   * membership is changed through this class.
   */
  public NISecurityResult assignUserAccount(String userName, String groupName)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NISecurityResult unassignUserAccount(String userName, String groupName)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * The failed-login limit and expiry setters throw for any int, including zero and negative
   * values, because no range check runs before the exception.
   */
  public NISecurityResult setMaxFailedLogins(int maxFailedLogins)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NISecurityResult setDaysToExpire(int daysToExpire)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * The account and group queries throw rather than return an empty result, so an empty list can
   * never be mistaken for "no accounts" or "no groups".
   */
  public NIUserAccountsQueryResult queryUserAccounts()
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIUserAccountQueryResult queryUserAccount(String userName)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIUserGroupsQueryResult queryUserGroups()
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIUserGroupQueryResult queryUserGroup(String groupName)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIGroupsInUserAccountQueryResult queryGroupsInUserAccount(String accountName)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIUserAccountsInGroupQueryResult queryUserAccountsInGroup(String groupName)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * The failed-login limit and expiry period cannot be read back either, so a value attempted
   * through the setters above cannot be confirmed here.
   */
  public NIMaxFailedLoginsQueryResult queryMaxFailedLogins()
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIDaysToExpireQueryResult queryDaysToExpire()
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * The log file argument is not opened, created or written, so an existing file at that path
   * keeps its contents when the exception is thrown.
   */
  public NIAuditLogResult exportAuditLogFile(String userName, File log)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Although it returns nothing, this still throws, so a caller that logs as a side step of
   * another operation must catch the exception or that operation is aborted as well.
   */
  public void logToAuditLogFile(String userName, String operation, NIESSID couplingESSID, NIResourceID resourceID, String auditMsg, String objectType)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * The policy methods declare only NIServerException yet throw NIUnsupportedException. Java
   * accepts this only if NIUnsupportedException is unchecked or a subclass of NIServerException.
   * Which of the two holds decides whether a catch of NIServerException around these calls
   * intercepts it.
   */
  public NIPolicyTestResult[] testPolicy(NIAuthenticationPolicyID policyID, NIAuthenticationInfo authenticationInfo)
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Listing all policies throws instead of returning an empty set, so no policy can be discovered
   * through this class.
   */
  public NIPolicyQueryResult getPolicys()
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * The ID array is never read, so null, empty or duplicate IDs all give the same exception as a
   * valid list.
   */
  public NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyID)
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * No policy is ever reported as active, since the method throws before any lookup.
   */
  public NIPolicyQueryResult getActivePolicy()
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Creation, deletion and renaming all throw before touching the policy or its ID, so the set of
   * policies is never changed through this class.
   */
  public NIPolicyResult createPolicy(NIAuthenticationPolicy policy)
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIPolicyResult deletePolicy(NIAuthenticationPolicyID policyID)
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIPolicyResult changePolicyName(NIAuthenticationPolicyID policyID, String name)
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Both modifyPolicy overloads throw, whether or not authentication info is supplied alongside
   * the policy.
   */
  public NIPolicyResult modifyPolicy(NIAuthenticationPolicy policy)
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIPolicyResult modifyPolicy(NIAuthenticationPolicy policy, NIAuthenticationInfo authenticationInfo)
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Activation ignores the authentication info, so valid or invalid credentials make no difference
   * to the outcome.
   */
  public NIPolicyResult activatePolicy(NIAuthenticationPolicyID policyID, NIAuthenticationInfo authenticationInfo)
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Neither the ID array nor the allPolicies flag affects the outcome; true and false both throw
   * the same exception.
   */
  public NIPolicyQueryResult getPolicys(NIAuthenticationPolicyID[] policyIDs, boolean allPolicies)
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Scope changes are refused without parsing the scope string, so a malformed scope is not
   * reported as such.
   */
  public NISecurityResult modifyUserResourceScope(String accountName, String resourceScope)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * This overload also ignores objects and objectType, so it yields no per-object results, not
   * even an empty array.
   */
  public NIPolicyTestResult[] testPolicy(NIAuthenticationPolicyID policyID, NIAuthenticationInfo authenticationInfo, String[] objects, String objectType)
    throws NIServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * The password history, minimum age and minimum length queries throw, so no current rule can be
   * read back.
   */
  public NIPasswordHistoryQueryResult queryPasswordHistory()
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIPasswordMinAgeQueryResult queryPasswordMinAge()
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NIPasswordMinLengthQueryResult queryPasswordMinLength()
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * These setters accept any int and throw before any range check; for example,
   * setPasswordMinLength(0) and setPasswordMinLength(8) fail identically.
   */
  public NISecurityResult setPasswordHistory(int passwordHistory)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NISecurityResult setPasswordMinAge(int passwordMinAge)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  public NISecurityResult setPasswordMinLength(int passwordMinLength)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
  
  /**
   * Resetting throws too, so this class offers no path to reset the password settings after a
   * failed setter.
   */
  public NISecurityResult resetPasswordSettings()
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
  {
    throw new NIUnsupportedException("Unsupported for this ESS Model.");
  }
}
