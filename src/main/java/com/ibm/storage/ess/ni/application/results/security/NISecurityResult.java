/*
 * Adds only int constants to the NIResult contract it extends, with no methods of its own. The
 * constants cover security failure codes, most in pairs with _LOCAL and _ALTERNATE variants, then
 * codes for resource scope and for password and login policy.
 */
package com.ibm.storage.ess.ni.application.results.security;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * This interface is the result for performing management opertions on security objects
 */
public interface NISecurityResult extends NIResult
{
    
    // Error bit constants
    public static final int LOCAL_ERROR_BIT = 0x00000080;

    // Error codes
    public static final int USER_NOT_FOUND_LOCAL = -1099689600;
    /**
     * Each _ALTERNATE code that has a _LOCAL partner is 128 (0x80, LOCAL_ERROR_BIT) below that
     * partner. For example, -1099689728 + 128 = -1099689600, which is USER_NOT_FOUND_LOCAL.
     * -1099689728 is a multiple of 256, so the alternate codes in these pairs have that bit clear
     * and their local partners have it set.
     */
    public static final int USER_NOT_FOUND_ALTERNATE  = -1099689728;
    public static final int GROUP_NOT_FOUND_LOCAL  = -1099689599;
    public static final int GROUP_NOT_FOUND_ALTERNATE  = -1099689727;
    public static final int DUPLICATE_USER_NAME_LOCAL  = -1099689598;
    public static final int DUPLICATE_USER_NAME_ALTERNATE  = -1099689726;
    /**
     * The password, send and timeout codes here have no _LOCAL/_ALTERNATE partner and do not
     * follow the 128 offset. For example, -1099689725 is only 3 above the alternate user-not-found
     * code.
     */
    public static final int PASSWORD_FORMAT_INCORRECT  = -1099689725;
    public static final int PASSWORD_SAME_AS_PREVIOUS  = -1099689724;
    public static final int FAILED_SEND_TO_ALTERNATE  = -1099689723;
    public static final int REPOSITORY_NOT_ACCESSIBLE_LOCAL  = -1099689594;
    public static final int REPOSITORY_NOT_ACCESSIBLE_ALTERNATE  = -1099689722;
    public static final int MAXIMUM_ACCOUNTS_REACHED_LOCAL  = -1099689593;
    public static final int MAXIMUM_ACCOUNTS_REACHED_ALTERNATE  = -1099689721;
    public static final int SETTINGS_ENTRY_NOT_FOUND_LOCAL  = -1099689592;
    public static final int SETTINGS_ENTRY_NOT_FOUND_ALTERNATE  = -1099689720;
    public static final int SECURITY_INTERNAL_ERROR_LOCAL  = -1099689591;
    public static final int SECURITY_INTERNAL_ERROR_ALTERNATE  = -1099689719;
    public static final int REQUEST_TIMED_OUT  = -1099689717;
    public static final int INVALID_USER_ACCOUNT_NAME  = -1099689716;
    /**
     * Same 128 offset as the other pairs: ALTERNATE_BUSY -1099689715 + 128 = -1099689587.
     */
    public static final int LOCAL_BUSY  = -1099689587;
    public static final int ALTERNATE_BUSY  = -1099689715;
    public static final int ACCOUNTS_WOULD_EXCEED_MAX  = -1099689714;
    public static final int ACCOUNT_LOCKED  = -1099689713;
    public static final int PASSWORD_MISMATCH  = -1099689712;
    public static final int REASON_SYNCHRONIZATION_ON_DS6000 = -1099689711;
    /**
     * This unpaired value is -1099689728 + 146 (0x92), so it has the 0x80 bit set even though it
     * has no alternate partner.
     */
    public static final int FAILED_STORE_CIM_AGENT_USER  = -1099689582;
    /**
     * This value lies well outside the -10996896xx/-10996897xx range its neighbours share.
     */
    public static final int UNSUPPORTED_AS_REMOTE_AUTHENTICATON_IS_ACTIVE = -1100931028;
    /**
     * These last two pairs keep the 128 offset: -1099689709 + 128 = -1099689581 and -1099689708 +
     * 128 = -1099689580.
     */
    public static final int CANNOT_DEL_LOCK_UNASSIGN_THE_LAST_ADMIN_ACCOUNT_LOCAL = -1099689581;
    public static final int CANNOT_DEL_LOCK_UNASSIGN_THE_LAST_ADMIN_ACCOUNT_ALTERNATE = -1099689709;
    public static final int CANNOT_DELETE_THE_LAST_ADMIN_MAPPING_LOCAL = -1099689580;
    public static final int CANNOT_DELETE_THE_LAST_ADMIN_MAPPING_ALTERNATE = -1099689708;
    
    //URS Local error codes
    public static final int INVALID_USER_ACCOUNT_NAME_FORMAT = -1099689680;
    /**
     * Despite the heading above, INVALID_USER_ACCOUNT_NAME_FORMAT has the 0x80 bit clear, while
     * this scope block begins at a separate base near -1099688432.
     */
    public static final int RESOURCE_SCOPE_LENGTH_INVALID = -1099688432;
    public static final int RESOURCE_SCOPE_FORMAT_INVALID = -1099688431;
    public static final int FAILED_URS_MAPPING_BECAUSE_USER_OR_GROUP_ALREADY_HAS_URS = -1099688429;
    public static final int FAILED_CREATE_USER_NOT_EQUAL_OR_SUBORDINATE_TO_CURRENT_USER_SCOPE = -1099688428;
    public static final int FAILED_NO_ADMIN_WITH_GLOBAL_SCOPE = -1099688427;
    public static final int FAILED_GLOBAL_SCOPE_ADMIN_VIOLATION_UPDATE_ACTIVATE_TEST_POLICY = -1099688426;
    public static final int FAILED_POLICY_ACTION_REQUIRE_ADMIN_USER_WITH_GLOBAL_SCOPE = -1099688425;
    public static final int FAILED_DEL_ONES_OWN_USER_ACCOUNT = -1099688424;
    public static final int FAILED_MODIFY_DELETE_USER_NOT_EQUAL_OR_SUBORDINATE_TO_CURRENT_USER_SCOPE = -1099688423;
    /**
     * The values skip from -1099688423 to -1099688416 here, so the scope codes are not one
     * contiguous range.
     */
    public static final int FAILED_CHANGE_USER_SCOPE_MAP_REQUESTING_USER_NOT_AUTHORIZED = -1099688416;
    public static final int FAILED_MODIFY_THIS_PROPERTY_IN_ONES_OWN_USER_ACCOUNT = -1099688415;
    public static final int FAILED_MODIFY_ACTIVE_ESS_POLICY_REQUIRE_ADMIN_USER_WITH_GLOBAL_SCOPE = -1099688414;
    public static final int FAILED_TEST_POLICY_USER_GROUP_OR_USER_SCOPE_NOT_MATCHED = -1099688413;
    /**
     * The documented policy codes below continue the same run from this value, each one greater
     * than the last, from -1099688411 to -1099688406.
     */
    public static final int FAILED_ADMINISTRATIVE_USER_TO_CHANGE_OWN_USER_GROUP = -1099688412;
    
    /**
     * Invalid Max_Failed_Logins specified
     */
    public static final int INVALID_MAX_FAILED_LOGINS = -1099688411;
    
    /**
     * Invalid Days_To_Expire specified
     */
    public static final int INVALID_DAYS_TO_EXPIRE = -1099688410;
    
    /**
     * Invalid Password_Min_Age specified
     */
    public static final int INVALID_PASSWORD_MIN_AGE = -1099688409;
    
    /**
     * Invalid Password_Min_Length specified
     */
    public static final int INVALID_PASSWORD_MIN_LENGTH = -1099688408;
    
    /**
     * Invalid Password_History specified
     */
    public static final int INVALID_PASSWORD_HISTORY = -1099688407;
    
    /**
     * Current user password has not met minimum age policy.
     */
    public static final int FAILED_UPDATE_PASSWORD_NOT_MEET_MIN_AGE_POLICY = -1099688406;


}
