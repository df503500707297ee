package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.application.resource.NIESSDomainElement;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.option.NIIPSecCreate;
import com.ibm.storage.ess.ni.option.config.NISFPowerControlMode;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NISecurityUtil {

  private static final Logger logger = NILoggerFactory
      .getLogger(NISecurityUtil.class);

  public static final String GET_POLICYS = "getPolicys";
  public static final String GET_ACTIVE_POLICY = "getActivePolicy";
  public static final String MODIFY_POLICY = "modifyPolicy";

// Methods and Parameters used to check to see if password is being modified.
  public static final String ADD_ACCOUNT_METHOD_NAME =
      "addUserAccount";
  public static final String MODIFY_PWD_METHOD_NAME =
      "modifyUserAccountPassword";
  /**
   * Parameter types for MODIFY_PWD_METHOD_NAME: the first value is what getUserModifiedBy returns,
   * and the second is what getNewPasswordModifiedBy returns.
   */
  public static final Class[] MODIFY_PWD_PARMS =
      {String.class, String.class};

  public static final String VALIDATE_NEW_PASSWORD_METHOD_NAME =
                        "validateNewPassword";
  public static final Class[] VALIDATE_NEW_PASSWORD_PARMS =
                    {String.class, String.class };

  public static final String QUERY_USER_ACCOUNT_METHOD_NAME =
      "queryUserAccount";
  public static final Class[] QUERY_USER_ACCOUNT_PARMS =
      {String.class};

  public static final String QUERY_USER_GROUP_METHOD_NAME =
      "queryUserGroup";
  public static final Class[] QUERY_USER_GROUP_PARMS =
      {String.class};

  public static final String QUERY_USER_GROUPS_METHOD_NAME =
      "queryUserGroups";
  public static final Class[] QUERY_USER_GROUPS_PARMS =
      {};

  public static final String QUERY_GROUPS_IN_ACCOUNT_METHOD_NAME =
      "queryGroupsInUserAccount";
  public static final Class[] QUERY_GROUPS_IN_ACCOUNT_PARMS =
      {String.class};

  public static final String QUERY_MAX_FAILED_LOGINS = "queryMaxFailedLogins";
  public static final String QUERY_DAYS_TO_EXPIRE = "queryDaysToExpire";
  public static final String QUERY_PASSWORD_MIN_AGE = "queryPasswordMinAge";
  public static final String QUERY_PASSWORD_MIN_LENGTH = "queryPasswordMinLength";
  public static final String QUERY_PASSWORD_HISTORY = "queryPasswordHistory";

  public static final String TEST_CONNECT_METHOD_NAME = "testConnection";
  public static final Class[] TEST_CONNECT_PARMS =
      {NIESSDomainElement.class};

  public static final String CREATE_ENTERPRISE = "createEnterprise";
  public static final String GET_ENTERPRISES = "getEnterprises";

  public static final String MANUAL_POWER_OFF = "manualPowerOff";
  public static final String MANUAL_POWER_ON = "manualPowerOn";
  public static final String REQUEST_POWER_CONTROL_MODE = "requestPowerControlMode";
  public static final String MODIFY_LSS_METHOD_NAME = "modifyLogicalSubsystems";
  public static final String SET_CRITICAL_MODE_METHOD_NAME =
      "setCriticalModeEnabled";

  public static final Class[] POWER_ON_OFF_PARMS =
      {NIStorageFacility.class};
  public static final Class[] REQUEST_POWER_CONTROL_MODE_PARAMS =
      {NIStorageFacilityID.class, NISFPowerControlMode.class};

  //encryption Group parms and methods names
  public static final String REQUEST_NEW_DRK_METHOD_NAME = "requestDRK";
  public static final String AUTHORIZE_DRK_ACTION_METHOD_NAME = "authorizeDRKAction";
  public static final String CANCEL_DRK_ACTION_METHOD_NAME = "cancelDRKAction";
  public static final Class[] DRK_ACTION_PARAMS = {NIEncryptionGroupID.class};

  //Ipsec method names and parms
  public static final String ADD_IPSEC_CERTIFICATE_METHOD_NAME =
      "addIPSecCertificate";
  public static final Class[] ADD_IPSEC_CERTIFICATE_PARAM =
      { int.class, String.class, String.class, String.class,
       NIIPSecCreate[].class};

  public static final String REMOVE_IPSEC_CERTIFICATES_METHOD_NAME =
      "removeIPSecCertificates";
  public static final Class[] REMOVE_IPSEC_CERTIFICATES_PARAM =
      { int.class, String[].class};

  public static final String GET_IPSEC_CERTIFICATES_METHOD_NAME =
      "getIPSecCertificates";
  public static final Class[] GET_IPSEC_CERTIFICATES_PARAM =
      {int.class};

  public static final String CREATE_IPSEC_CONNECTIONS_METHOD_NAME =
      "createIPSecConnections";
  public static final Class[] CREATE_IPSEC_CONNECTIONS_PARAM =
      { int.class, String.class, String.class,
       NIIPSecCreate[].class};

  public static final String DELETE_IPSEC_CONNECTIONS_METHOD_NAME =
      "deleteIPSecConnections";
  public static final Class[] DELETE_IPSEC_CONNECTIONS_PARAM =
      { int.class, String[].class};

  public static final String START_IPSEC_DAEMON_METHOD_NAME =
      "startIPSecDaemon";
  public static final Class[] START_IPSEC_DAEMON_PARAM =
      {int.class};

  public static final String STOP_IPSEC_DAEMON_METHOD_NAME =
      "stopIPSecDaemon";
  public static final Class[] STOP_IPSEC_DAEMON_PARAM =
      {int.class};

  public static final String ACTIVATE_IPSEC_CONNECTIONS_METHOD_NAME =
      "activateIPSecConnections";
  public static final Class[] ACTIVATE_IPSEC_CONNECTIONS_PARAM =
      { int.class, NIIPSecConnection[].class};

  public static final String DEACTIVATE_IPSEC_CONNECTIONS_METHOD_NAME =
      "deactivateIPSecConnections";
  public static final Class[] DEACTIVATE_IPSEC_CONNECTIONS_PARAM =
      { int.class, NIIPSecConnection[].class};

  public static final String GET_IPSEC_CONNECTIONS_METHOD_NAME =
      "getIPSecConnections";
  public static final Class[] GET_IPSEC_CONNECTIONS_PARAM =
      {int.class};

  public  static final long   SYNCHRONIZER_TIME_OUT = 50000;

  /**
   * Marker file whose mere existence signals a dual HMC setup for agent type 3; its content is
   * never read.
   */
  public static final String DUAL_HMC_FILE = "/opt/essni/etc/dualHMCsConfigured";

  /**
   * Parse the service name from a remote method call description: the text
   * between the last space and the last dot before the parameter list.
   * @param method the remote method name and parameters to parse service name
   * from
   * @return parsed service name
   */
  public static String parseServiceName(String method) {

    String service = null;
    // Example: for "public void a.b.Svc.run(int)" the service is "a.b.Svc". Searching backward
    // from the parenthesis ignores dots and spaces inside the parameter list, so the input must
    // contain "(".
    int endParm = method.indexOf("(");
    // One past the last dot before "(", so startService-1 is that dot and the class text ends
    // there.
    int startService = method.lastIndexOf(".", endParm)+1;
    // One past the last space before "(", or 0 when there is no modifier text in front.
    int startName = method.lastIndexOf(" ", endParm)+1;
    service = method.substring(startName, (startService-1));
    return service;

  }
/**
 * Checks to see if this command is a password modification request.
 * @param command the command to check
 * @return true if the command modifies a password
 */
  public static boolean isModifyPassword(NICommand command) {
    boolean modifyResult = false;
    String password = null;
    // True only when the first parameter found is non-null, so a direct call whose first argument
    // is null counts as no modification.
    password = getUserModifiedBy(command);
    if (password !=null) {
      modifyResult = true;
    }
    return(modifyResult);
  }
  /**
   * Returns the first parameter of the password modification carried by the
   * command, either directly or as an action of a modified policy.
   * @param command the command to inspect
   * @return the first parameter of the password modification, or null
   */
  public static String getUserModifiedBy(NICommand command) {
    String password = null;
    String methodCalled = command.getMethodName();
    // Direct calls carry the values in parameter order: index 0 here, index 1 in
    // getNewPasswordModifiedBy.
    if (methodCalled.equals(MODIFY_PWD_METHOD_NAME)) {
      Object[] parms = command.getParameters();
      password = (String)parms[0];
    } else {
      Object[] parms = command.getParameters();
      // A policy is inspected only when it is a local authentication policy sent to the security
      // service's modifyPolicy method; any other command yields null.
      if (parms.length > 0 && parms[0] != null &&
          parms[0] instanceof NILocalAuthenticationPolicyImpl &&
          command.getServiceName().equals(
              NISecurityService.class.getName()) &&
          command.getMethodName().equals(MODIFY_POLICY)) {
        NILocalAuthenticationPolicyImpl policy = (NILocalAuthenticationPolicyImpl)parms[0];
        Iterator actions = policy.getSecurityActions().iterator();
        while (actions.hasNext()) {
          NIUserSecurityAction action = (NIUserSecurityAction)actions.next();
          // Only the first password action in the policy is used; later ones are ignored.
          if (action.getMethodNameCalled().equals(MODIFY_PWD_METHOD_NAME)) {
            Object[] actionParms = action.getParameters();
            password = (String)actionParms[0];
            break;
          }
        }
      }
    }
    return password;
  }
  /**
   * Returns the second parameter of the password modification carried by the
   * command, either directly or as an action of a modified policy.
   * @param command the command to inspect
   * @return the second parameter of the password modification, or null
   */
  public static String getNewPasswordModifiedBy(NICommand command) {
    String newPassword = null;
    String methodCalled = command.getMethodName();
    if (methodCalled.equals(MODIFY_PWD_METHOD_NAME)) {
      Object[] parms = command.getParameters();
      // Mirrors getUserModifiedBy but returns the second argument, so both methods must keep the
      // same matching rules.
      newPassword = (String)parms[1];
    } else {
      Object[] parms = command.getParameters();
      if (parms.length > 0 && parms[0] != null &&
          parms[0] instanceof NILocalAuthenticationPolicyImpl &&
          command.getServiceName().equals(
              NISecurityService.class.getName()) &&
          command.getMethodName().equals(MODIFY_POLICY)) {
        NILocalAuthenticationPolicyImpl policy =
            (NILocalAuthenticationPolicyImpl)parms[0];
        Iterator actions = policy.getSecurityActions().iterator();
        while (actions.hasNext()) {
          NIUserSecurityAction action = (NIUserSecurityAction)actions.next();
          if (action.getMethodNameCalled().equals(MODIFY_PWD_METHOD_NAME)) {
            Object[] actionParms = action.getParameters();
            newPassword = (String)actionParms[1];
            break;
          }
        }
      }
    }
    return newPassword;
  }


  /**
   * Parse the method name from a remote method call description: the text
   * between the last dot before the parameter list and the parameter list.
   * @param method the remote method name and parameters to parse method name
   * from
   * @return parsed method name
   */
  public static String parseMethodName(String method) {
    String parsedClassname = null;
    // Searching backward from here keeps dots in parameter types such as "java.lang.String" out of
    // the result; for "public void a.b.Svc.run(int)" the method name is "run".
    int endParm = method.indexOf("(");
    int startDot = method.lastIndexOf(".", endParm)+1;
    parsedClassname = method.substring(startDot, (endParm));
    return parsedClassname;
  }

  /**
   * Determine whether we are running on HMC1 or HMC2.
   * @return 1 or 2 to indicate HMC1 or HMC2. 2 is default if uncertain.
   */
  public static int getHMC() {
    String serverName = NIMessageRouterMetaData.getEssServerName();
    int HMC = 2;
    // Exact, case-sensitive match; any other name, including an unexpected one, is treated as
    // HMC2.
    if (serverName.equals("HMC1")) {
      HMC = 1;
    }
    return HMC;
  }

  /**
   * Determine whether this HMC is part of a dual HMC environment. For agent
   * type 3 this is marked by the existence of DUAL_HMC_FILE, otherwise by the
   * message router knowing at least one peer IP address.
   * @return boolean true for dual HMC environment else false
   */
  public static boolean dualHMCsConfigured() {
    boolean dualHMCs = false;
    // Agent type 3 relies on a marker file on disk; other agent types ask the message router,
    // where a null or empty peer list means single HMC.
    if (NIAgentProperties.getAgentType() == 3) {
      File lockFile = new File(DUAL_HMC_FILE);
      if (lockFile.exists() == true) {
        dualHMCs = true;
      }
    } else {
      InetAddress[] peerIPAddresses = NIMessageRouterFactory.
          getInstanceOf().getPeerIPAddresses();
      if (peerIPAddresses != null && peerIPAddresses.length >= 1) {
        dualHMCs = true;
      }
    }
    return dualHMCs;
  }

  /**
   * Case-sensitive exact match on "Administrator"; a null array or null entries give false rather
   * than an exception.
   */
  public static boolean isAdminAccount (NIUserGroup[] userGroups){
    for (int i = 0; userGroups!=null && i < userGroups.length; i++) {
      if (userGroups[i]!=null &&"Administrator".equals(userGroups[i].getName()))
        return true;
    }
    return false;
  }

  public static boolean isAdminAccount (String[] groupNames){
    for (int i = 0; groupNames!=null && i < groupNames.length; i++) {
      if (groupNames[i]!=null &&"Administrator".equals(groupNames[i]))
        return true;
    }
    return false;
  }

  /**
   * Case-sensitive exact match on "SecurityAdministrator"; a null array or null entries give
   * false.
   */
  public static boolean isSecurityAdminAccount (NIUserGroup[] userGroups){
    for (int i = 0; userGroups!=null && i < userGroups.length; i++) {
      if (userGroups[i]!=null &&"SecurityAdministrator".equals(userGroups[i].getName()))
      return true;
    }
    return false;
  }

  public static boolean isSecurityAdminAccount (String[] groupNames){
    for (int i = 0; groupNames!=null && i < groupNames.length; i++) {
      if (groupNames[i]!=null &&"SecurityAdministrator".equals(groupNames[i]))
      return true;
    }
    return false;
  }

  // An administrator acting on another account is exempt from the minimum age policy.
  public static boolean meetPasswordMinAgePolicy(NIAuthorizationInfo auth, NIUserAccountImpl account) {
    NIUserGroup[] userGroups = auth.getUserGroups();
    boolean isSA = false;
    // The group array and its entries must be non-null here, unlike in isAdminAccount.
    for(int i=0; i<userGroups.length; i++) {
      String groupName = userGroups[i].getName();
      if("Administrator".equals(groupName)
          || "SecurityAdministrator".equals(groupName)) {
        // The exemption applies only to an administrator changing someone else's password; an
        // administrator changing their own must still meet the account's minimum age.
        if(!auth.getUserName().equals(account.getName())) {
          isSA = true;
        }
        // The scan stops at the first administrative group, whether or not the exemption applied.
        break;
      }
    }
    return isSA || account.meetPasswordMinAgePolicy();
  }

  /**
   * Deletes files recursively and removes each subdirectory left empty, but never deletes p
   * itself. A file that fails to delete leaves its parent directory in place, and the failure is
   * not reported.
   */
  public static void cleanupFolder(File p) {
    String[] files = p.list();
    // list() returns null when p is not a readable directory, which makes the loop do nothing.
    for (int i = 0; files != null && i < files.length; i++) {
      File curFile = new File(p, files[i]);
      if (curFile.isFile()) {
        curFile.delete();
      } else if (curFile.isDirectory()) {
        cleanupFolder(curFile);
        if (curFile.list().length == 0) {
          curFile.delete();
        }
      }
    }
  }

  /**
   * Overwrites or creates dst. Only errors raised while opening or transferring reach the caller;
   * close errors are swallowed.
   */
  public static void CopyFile(File src, File dst) throws IOException {
    FileChannel inChannel = null;
    FileChannel outChannel = null;
    try {
      inChannel = new FileInputStream(src).getChannel();
      outChannel = new FileOutputStream(dst).getChannel();
      outChannel.transferFrom(inChannel, 0, inChannel.size());
    } finally {
      // Each channel is closed in its own try block so that a failure closing the input cannot
      // keep the output open.
      try {
        if (inChannel != null) {
          inChannel.close();
        }
      } catch (IOException e) {
        //do nothing
      }
      try {
        if (outChannel != null) {
          outChannel.close();
        }
      } catch (IOException e) {
        //do nothing
      }
    }
  }

  /**
   * Mode 600 gives the file owner read and write and everyone else nothing, so the effect matches
   * the method name only when the file is owned by root.
   */
  public static void setFileOnlyAccessByRoot(String fileName) {
    try {
      Runtime runtime = Runtime.getRuntime();
      // The array form runs chmod directly with no shell, so the file name is passed as a single
      // argument. The process is not waited on, so this can return before the mode changes, and a
      // failing chmod is not detected.
      runtime.exec(new String[] {"chmod", "600", String.valueOf(fileName)});
    } catch (IOException e) {
      // Only a failure to start the process is logged; the caller is never told.
      logger.error("IOException caught when trying to change permissions");
      logger.throwable(e);
    }
  }
  public static boolean isUserAccountNameFormatValid (String userAccountName) {
    // Accepts letters from any script, digits, underscore, dot and hyphen, from 1 to 64
    // characters. For example, "jo.smith-2" matches, while "" and "a b" do not.
    String pattern_string = "[\\p{L}\\p{Digit}_\\.\\-]{1,64}";
    Pattern pattern;
    Matcher matcher;
    if(userAccountName != null) {
      pattern = Pattern.compile(pattern_string);
      matcher = pattern.matcher(userAccountName);
      // matches() requires the whole name to fit the pattern, not just a substring.
      return matcher.matches();
    }
    return false;
  }
}
