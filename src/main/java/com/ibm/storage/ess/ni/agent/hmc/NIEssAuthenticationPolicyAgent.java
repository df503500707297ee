/*
 * Caches an ESS authentication policy object and keeps separate copies of its editable properties,
 * which callers change through setters that check the caller's role and, for mapping changes,
 * dual-control authority over the affected groups. The setters report failure by assigning the
 * inherited serverException or result field and returning, rather than throwing, so callers must
 * inspect those fields after each call. initiate has to run first, because almost every other
 * method reads essPolicy or the copied fields it fills. getUpdatedPolicy later assembles a new
 * policy object from the cached policy plus the edited copies. authenticateAdminAccount swaps that
 * assembled policy into the security database for a test login and puts the stored one back
 * afterwards.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NIDualControlSupervisor;
import com.ibm.storage.ess.ni.security.common.NIUserScopeAuthorizer;
import com.ibm.storage.ess.ni.security.common.NIUserScopeRules;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This is agent implementation for handling basic properties of an ESS NI policy.
 * The authentication policy is cached.
 * This agent provides method to get updated properties of the policy.
 */

public class NIEssAuthenticationPolicyAgent extends NIAuthenticationPolicyAgent implements NIEssAuthenticationPolicy {

    /**
     * Used only by the two whole-map setters, to record which group a dual-control check refused.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NIEssAuthenticationPolicyAgent.class);
    
    private static final long serialVersionUID=1L;
     // entire policy object is cached

    private NIEssAuthenticationPolicyImpl essPolicy = null;
        
    /*
     * Fields from ESS policy object that is not defined in NI authentication policy.
     * These objects are not part of NIAuthenticationPolicy
     */
    private List authenticationServiceURLs;
    /**
     * Starts from getFullTrustStoreLocation in initiate. getUpdatedPolicy uses it only when the
     * cached policy reports no trust store location on the HMC.
     */
    private String trustStoreLocation;
    /**
     * Copied from the cached policy in initiate. Only a caller holding the Administrator role with
     * scope "*" can replace it.
     */
    private String websphereApplicationUsername;
    /**
     * Like the username, only an Administrator with scope "*" can replace it, and a null value is
     * rejected before the role check.
     */
    private String websphereApplicationPassword;
    /**
     * Null is rejected by setRequestedTokenType, but initiate copies whatever the cached policy
     * returns.
     */
    private URI requestedTokenType;
    /**
     * Keys are group names that verifyUserGroups accepts, and each value is a String[] of
     * repository group names. The add and remove methods edit this map in place, while
     * setUserGroupMappings replaces the reference with the caller's map.
     */
    private Map userGroupMappings;
    /**
     * Same shape as userGroupMappings: keyed by a group name that verifyUserGroups checks, with a
     * String[] of repository user names as the value.
     */
    private Map userNameMappings;
    /**
     * Only an Administrator with scope "*" may change it, and null is rejected.
     */
    private String trustStorePassword;
    /**
     * Maps a scope name to a String[] of groups. addUserGroupScopeMapping and
     * setUserGroupScopeMappings both refuse to let one group sit under more than one scope.
     */
    private Map scopeUserGroupMappings;
    /**
     * Maps a scope name to a String[] of user names. A name may appear under only one scope,
     * enforced in the same way as for the group scope map.
     */
    private Map scopeUserNameMappings;
    
    /**
     * Answers the role checks made by every setter. Every check in this class asks for either
     * "Administrator" or "SecurityAdministrator" with the scope "*".
     */
    private NIUserScopeAuthorizer userScopeAuthorizer = new NIUserScopeAuthorizer();

    
    /**
     * This method retrives values from cached ESS NI authentication policy object,
     * populates a policy object NIEssAuthenticationPolicyImpl and return it. The
     * NIEssAuthenticationPolicyImpl contains updated values as well values unused
     * by NIEssAuthenticationPolicy API.
     */
    public NIAuthenticationPolicy getUpdatedPolicy() {
        
        // Remains null when securityActionsApplied is false, so callers must handle a null return.
        // authenticateAdminAccount only calls this inside the same flag check.
        NIEssAuthenticationPolicyImpl updatedPolicy = null;
        if( securityActionsApplied )
        {
            // Values the agent cannot change, such as ID, cache size, active state and trust store
            // bytes, come straight from essPolicy; the rest come from the agent's edited fields.
            // The trust store location argument prefers getTrustStoreLocationOnHMC and falls back
            // to the agent's trustStoreLocation only when that is null. The four mapping arguments
            // pass through toHashMap, which hands back the same instance when a map is already a
            // HashMap.
            updatedPolicy = new NIEssAuthenticationPolicyImpl(
                 essPolicy.getID(),
                 essPolicy.getCacheSize(),
                 essPolicy.isActive(),
                 essPolicy.getTrustStoreBytesArray(),
                 authenticationServiceURLs,
                 essPolicy.getJaasConfigFileLocation(),
                 essPolicy.getEssClientConfigFileLocations(),
                 essPolicy.getTrustStoreLocationOnHMC(),
                 essPolicy.getLoginContextNames(),
                 essPolicy.getTrustStoreLocationOnHMC() == null? trustStoreLocation : essPolicy.getTrustStoreLocationOnHMC(),
                 websphereApplicationUsername,
                 websphereApplicationPassword,
                 requestedTokenType,
                 toHashMap(userGroupMappings),
                 toHashMap(userNameMappings),
                 trustStorePassword,
                 toHashMap(scopeUserGroupMappings),
                 toHashMap(scopeUserNameMappings)
             );
            
            /*
             * Carry over the per instance cache information of the cached policy
             * into the updated policy.
             */
            updatedPolicy.setLoginContextNameToURLMapping(essPolicy.getLoginContextNameToURLMapping());
            // The new object gets the cached policy's login-context mapping and new-born flag, so
            // this per-instance state is not lost when the rebuilt policy replaces the cached one.
            updatedPolicy.setNewBorn(essPolicy.isNewBorn());
        }
            
        // Either the freshly built policy or null.
        return updatedPolicy;

    }

    /**
     * Initiates the agent from the given policy object.
     */
    public void initiate(NIAuthenticationPolicy policy)
    {	
        // The cast throws ClassCastException for any other policy type. Until this runs, essPolicy
        // is null and every method that reads it fails with NullPointerException.
        this.essPolicy = (NIEssAuthenticationPolicyImpl)policy;
        
        // Each editable property is copied into its own field. From here on the setters change
        // only these fields, never essPolicy, so edits take effect only in the object
        // getUpdatedPolicy builds.
        authenticationServiceURLs = essPolicy.getAuthenticationServiceURLs();
        // The full location is used here, while getUpdatedPolicy prefers the HMC location when the
        // policy has one.
        trustStoreLocation = essPolicy.getFullTrustStoreLocation();
        websphereApplicationUsername = essPolicy.getWebsphereApplictionUsername();
        websphereApplicationPassword = essPolicy.getWebsphereApplicationPassword();
        requestedTokenType = essPolicy.getRequestedTokenType();
        userGroupMappings = essPolicy.getUserGroupMappings();
        userNameMappings = essPolicy.getUserNameMappings();
        trustStorePassword = essPolicy.getTrustStorePassword();
        scopeUserGroupMappings = essPolicy.getUserGroupScopeMappings();
        scopeUserNameMappings = essPolicy.getUserNameScopeMappings();	
    }

    /**
     * Returns the list last accepted by setAuthenticationServiceURL, or the one copied in
     * initiate, not the cached policy's current value.
     */
    public List getAuthenticationServiceURLs() {
        return authenticationServiceURLs;
    }

    /**
     * Always read from the cached policy, because setCacheSize ignores its argument.
     */
    public long getCacheSize() {
        return essPolicy.getCacheSize();
    }

    public URI getRequestedTokenType() {
        return requestedTokenType;
    }

    /**
     * May differ from the location getUpdatedPolicy passes on, since that prefers the cached
     * policy's HMC location whenever it is non-null.
     */
    public String getTrustStoreLocation() {
        return trustStoreLocation;
    }

    /**
     * Returns the live map reference, so a caller's changes to it also change this agent's state.
     */
    public Map getUserGroupMappings() {
        return userGroupMappings;
    }

    public Map getUserNameMappings() {
        return userNameMappings;
    }

    public String getWebsphereApplictionUsername() {
        return websphereApplicationUsername;
    }

    /**
     * Checks run in a fixed order, and the first failure ends the call: null arguments set
     * serverException; a missing Administrator or SecurityAdministrator role sets result; a
     * refused dual-control check on dsUserGroup sets serverException; a dsUserGroup that
     * verifyUserGroups rejects sets result. Only then is the repository group appended, without
     * duplicates. For example, existing {"a","b"} plus "c" becomes {"a","b","c"}, while adding "b"
     * leaves {"a","b"}.
     */
    public void addUserGroupMapping(String dsUserGroup,
            String userGroupInRepository) {
        
        // Bad input is reported through serverException and nothing is changed.
        if( (dsUserGroup == null) || (userGroupInRepository == null)) {
            serverException = new NIParameterInvalidServerException(2, null, "the dsUserGroup/userGroupInRepository cannot be null" );
            return;
        }
        
        // Either role is enough, as long as it is held with the scope "*".
        if( ! userScopeAuthorizer.isAuthorizedAs("Administrator", "*") && 
            ! userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*") )
            result = -1099688425;
        else {
            
            try{
                // The cast means this method must run on a NICommandProcessor thread; on any other
                // thread it throws ClassCastException. The caller must have authority over the
                // group being mapped.
                NIDualControlSupervisor.authorizeUserGroup( ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo(),dsUserGroup);
            }catch(NIUnauthorizedServerException nue) {
                serverException = nue;
                return;
            }
            
            // The group counts as valid only when verifyUserGroups returns a non-null, non-empty
            // array for the one-element input.
            String[] validNames = verifyUserGroups( new String[] { dsUserGroup } );
            if( validNames != null && validNames.length > 0 ) {
                // This local array shadows the inherited result field, which is why the failure
                // branch below writes this.result explicitly.
                String[] result = (String[])userGroupMappings.get(dsUserGroup);
                if( result == null ) {
                    result = new String[] { userGroupInRepository };
                } else {
                    
                    // The Vector is built only to test for the value and append it. The array is
                    // rebuilt only when something new was added, so an existing value does not
                    // create a copy.
                    Vector vector = new Vector();
                    for( int i = 0; i < result.length; i++ ) {
                        vector.add(result[i]);
                    }
                    if( ! vector.contains(userGroupInRepository) ) {
                        vector.add(userGroupInRepository);
                        
                        result = new String[vector.size()];
                        vector.toArray(result);
                    }
                }
                
                // The entry is put back even when unchanged, so a new key is created or an
                // existing one is overwritten with an equal array.
                userGroupMappings.put(dsUserGroup, result);
            } else {
                // The group failed verifyUserGroups. this.result is required here because the
                // local array named result hides the field.
                this.result = -1099689599;
            }
        }     
        
    }

    /**
     * Follows the same steps as addUserGroupMapping but edits userNameMappings. The key is still a
     * group name, checked with dual control and verifyUserGroups, and the value appended is a
     * repository user name.
     */
    public void addUserNameMapping(String dsUserGroup, String userNameInRepository) {
        
        // Either argument being null ends the call with serverException set and no change made.
        if( (dsUserGroup == null) || (userNameInRepository==null)) {	
            serverException = new NIParameterInvalidServerException(2, null, "the dsUserGroup/userNameInRepository cannot be null" );
            return;
        }
        
        if( ! userScopeAuthorizer.isAuthorizedAs("Administrator", "*") && 
            ! userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*") )
            result = -1099688425;
        else {
            
            try{
                // Requires a NICommandProcessor thread, and the caller must have authority over
                // the group whose name list is being extended.
                NIDualControlSupervisor.authorizeUserGroup( ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo(),dsUserGroup);
            }catch(NIUnauthorizedServerException nue) {
                serverException = nue;
                return;
            }
            
            String[] validNames = verifyUserGroups( new String[] { dsUserGroup } );
            if( validNames != null && validNames.length > 0 ) {
                // This local shadows the inherited result field, hence this.result in the failure
                // branch.
                String[] result = (String[])userNameMappings.get(dsUserGroup);
                if( result == null ) {
                    result = new String[] { userNameInRepository };
                } else {
                    
                    Vector vector = new Vector();
                    for( int i = 0; i < result.length; i++ ) {
                        vector.add(result[i]);
                    }
                    // A user name already listed is not added again, and the array keeps its
                    // order.
                    if( ! vector.contains(userNameInRepository) ) {
                        vector.add(userNameInRepository);
                        
                        result = new String[vector.size()];
                        vector.toArray(result);
                    }
                }
                
                // The entry is written back even when nothing changed.
                userNameMappings.put(dsUserGroup, result);
            } else {
                this.result = -1099689599;
            }
        }		
        
    }

    /**
     * Takes one repository group out of a group's mapping, after the same null, role, dual-control
     * and verifyUserGroups checks as the add method. A key whose array would become empty is
     * removed entirely, so no empty arrays are stored. Example: {"a","b"} minus "a" leaves {"b"},
     * and then minus "b" removes the key. A key or value that is not present is silently ignored.
     */
    public void removeUserGroupMapping(String dsUserGroup, String userGroupInRepository) {
        
        if( (dsUserGroup == null) || (userGroupInRepository == null)) {
            serverException = new NIParameterInvalidServerException(2, null, "the dsUserGroup/userGroupInRepository cannot be null" );
            return;
        }
        
        if( ! userScopeAuthorizer.isAuthorizedAs("Administrator", "*") && 
            ! userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*") )
            result = -1099688425;
        else {
            
            try{
                // Dual control is checked before the group is looked up, so a refused caller
                // learns nothing about whether the mapping exists.
                NIDualControlSupervisor.authorizeUserGroup( ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo(),dsUserGroup);
            }catch(NIUnauthorizedServerException nue) {
                serverException = nue;
                return;
            }
            
            String[] validNames = verifyUserGroups( new String[] { dsUserGroup } );
            if( validNames != null && validNames.length > 0 ) {
                // The local array shadows the inherited result field.
                String[] result = (String[])userGroupMappings.get(dsUserGroup);
                if( result != null ) {
                    Vector vector = new Vector();
                    for( int i = 0; i < result.length; i++ ) {
                        vector.add(result[i]);
                    }
                    // indexOf finds only the first match, so a duplicated value would lose just
                    // one copy per call.
                    int index = vector.indexOf(userGroupInRepository);
                    if( index >= 0 ) {
                        vector.remove(index);
                        // Removing the key rather than storing an empty array keeps
                        // getReversedMappings and later lookups free of empty entries.
                        if( vector.size() == 0 ) {
                            userGroupMappings.remove(dsUserGroup);	
                        } else {
                            result = new String[vector.size()];
                            vector.toArray(result);
                            userGroupMappings.put(dsUserGroup, result);
                        }
                    }
                }
            } else {
                this.result = -1099689599;
            }
        }
        
    }

    /**
     * Mirrors removeUserGroupMapping but for userNameMappings, dropping the group key once its
     * last user name is removed. Missing keys or names change nothing and report nothing.
     */
    public void removeUserNameMapping(String dsUserGroup, String userNameInRepository) {
        
        if( (dsUserGroup == null) || (userNameInRepository==null)) {
            serverException = new NIParameterInvalidServerException(2, null, "the dsUserGroup/userNameInRepository cannot be null" );
            return;
        }
        
        if( ! userScopeAuthorizer.isAuthorizedAs("Administrator", "*") && 
            ! userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*") )
            result = -1099688425;
        else {
            
            try{
                // The caller must hold authority over the group, checked on the current
                // NICommandProcessor thread.
                NIDualControlSupervisor.authorizeUserGroup( ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo(),dsUserGroup);
            }catch(NIUnauthorizedServerException nue) {
                serverException = nue;
                return;
            }
            
            String[] validNames = verifyUserGroups( new String[] { dsUserGroup } );
            if( validNames != null && validNames.length > 0 ) {
                String[] result = (String[])userNameMappings.get(dsUserGroup);
                if( result != null ) {
                    Vector vector = new Vector();
                    for( int i = 0; i < result.length; i++ ) {
                        vector.add(result[i]);
                    }
                    // Only the first equal name is removed.
                    int index = vector.indexOf(userNameInRepository);
                    if( index >= 0 ) {
                        vector.remove(index);
                        if( vector.size() == 0 ) {
                            userNameMappings.remove(dsUserGroup);	
                        } else {
                            result = new String[vector.size()];
                            vector.toArray(result);
                            userNameMappings.put(dsUserGroup, result);
                        }
                    }
                }
            } else {
                this.result = -1099689599;
            }
        }
        	
    }

    /**
     * Only the Administrator role with scope "*" may change the URLs; SecurityAdministrator is not
     * enough. Every element must be non-null, a java.net.URL, and no longer than 256 characters in
     * string form. The first bad element ends the call, and the stored list is left unchanged.
     */
    public void setAuthenticationServiceURL(List authenticationServiceURLs)
    {
        
        if( (authenticationServiceURLs==null) || 
            (authenticationServiceURLs.size() == 0)) {
            // A null or empty list is rejected before the role check.
            serverException = new NIParameterInvalidServerException(2, authenticationServiceURLs, "the url List cannot be empty or null" );
        } else {
            if( userScopeAuthorizer.isAuthorizedAs("Administrator", "*") ) {
            	
            	for( int i = 0; i < authenticationServiceURLs.size(); i++ ) {
            		if( authenticationServiceURLs.get(i) == null ) {
            			serverException = new NIParameterInvalidServerException(2, authenticationServiceURLs, "the url List element cannot be null" );
            			return;
            		 }
            		if( ! (authenticationServiceURLs.get(i) instanceof URL) ) {
            			serverException = new NIParameterInvalidServerException(2, authenticationServiceURLs, "the url List element must be of type URL" );
            			return;
            		}
            		// A URL whose toString is 257 characters or more is refused with a result code
            		// rather than a serverException.
            		if( ((URL)authenticationServiceURLs.get(i)).toString().length() > 256 ) {
            			this.result = -1099689698;
            			return;
            		}
            	}
            	
            	// The caller's list is stored by reference, not copied.
            	this.authenticationServiceURLs = authenticationServiceURLs;
            } else {
                this.result = -1099688425;
            }
        }

    }

    /**
     * Cache size cannot be changed through this agent; getCacheSize and getUpdatedPolicy both read
     * it from the cached policy.
     */
    public void setCacheSize(long cacheSize) {
        // no operation
    }

    /**
     * Null is rejected first; after that, only an Administrator with scope "*" may set the token
     * type.
     */
    public void setRequestedTokenType(URI requestedTokenType) {
        
        if(requestedTokenType == null) {
            serverException = new NIParameterInvalidServerException(2, null, "the token type cannot be null" );
            return;
        }
        
        if ( userScopeAuthorizer.isAuthorizedAs("Administrator","*")) {
            this.requestedTokenType = requestedTokenType;
        } else {  
            this.result = -1099688425;
        }

    }

    /**
     * Both a null location and a cached policy without trust store bytes set the same result code,
     * and neither sets serverException. The role check runs only after both pass.
     */
    public void setTrustStoreLocation(String trustStoreLocation) {
        
        if( (trustStoreLocation == null) || 
           // the trust store content should be more than a user provided location - it should be content of the truststore file
           (essPolicy.getTrustStoreBytesArray() == null))
            this.result = -1099689700;
        else {
            if( userScopeAuthorizer.isAuthorizedAs("Administrator", "*") )
                this.trustStoreLocation = trustStoreLocation;
            else
                this.result = -1099688425;
        }
    }

    /**
     * Null is rejected with serverException; otherwise the password is stored only for an
     * Administrator with scope "*".
     */
    public void setTrustStorePassword(String trustStorePassword) {
        
        if( trustStorePassword == null) {
            serverException = new NIParameterInvalidServerException(2, null, "the trust store password cannot be null" );
            return;
        }
        
        if( userScopeAuthorizer.isAuthorizedAs("Administrator", "*") )
            this.trustStorePassword = trustStorePassword;
        else
            this.result = -1099688425;
    }

    /**
     * Validates every entry of the new map before replacing the stored one, and returns at the
     * first failure, so a rejected call leaves the old map intact. Dual control is required only
     * for groups whose mapping is new or changed, and for every old group the new map drops.
     */
    public void setUserGroupMappings(Map userGroupMappings) {
        
        if( userGroupMappings == null) {
            serverException = new NIParameterInvalidServerException(2, null, "the user group mappings cannot be null" );
            return;
        }
        
        if( ! userScopeAuthorizer.isAuthorizedAs("Administrator", "*") && 
            ! userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*") )
            result = -1099688425;
        else {
            // Fetched once on the command thread and reused for every dual-control check in both
            // loops.
            NIAuthorizationInfo aInfo = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();

            Set keyset = userGroupMappings.keySet();
            Iterator it = keyset.iterator();
            while( it.hasNext() ) {
                // A null key ends the call with serverException set.
                String group = (String)it.next();
                if( group == null ){
                    this.serverException = new NIParameterInvalidServerException(2, userGroupMappings, "the dsUserGroup given cannot be null" );
                    return;
                }
                
                // Each key must pass verifyUserGroups. The first invalid group sets result and
                // stops.
                String[] validNames = verifyUserGroups( new String[] { group } );
                if( validNames == null || validNames.length <= 0 ) {
                    this.result = -1099689599;
                    return;					
                } else {
                    // instanceof is also false for a null value, so a null value is rejected by
                    // this same check.
                    if( ! (userGroupMappings.get(group) instanceof String[]) ) {
                        serverException = new NIParameterInvalidServerException(2, userGroupMappings, "the user group mapping value must be of type String[]" );
                        return;
                    } else {
                    	String[] mappings = (String[]) userGroupMappings.get(group);
                    	
                    	// verify local repository groups
                    	for( int i = 0; i < mappings.length; i++ ) {
                    		// Null repository group entries are rejected before any authority
                    		// check is made.
                    		if( mappings[i] == null ) {
                    			serverException = new NIParameterInvalidServerException(2, userGroupMappings, "the user group mapping must not contain null for user groups.");
                    			return;                    			
                    		}
                    	}
                    	
                        boolean requireAuthorized = false;
                        // The old and new arrays are compared by length and membership, so
                        // reordering alone does not count as a change. Example: old {"a","b"}, new
                        // {"b","a"} needs no authorization, but new {"a","c"} does because "c" is
                        // not in the old array. A group absent from the old map always needs it.
                        if( this.userGroupMappings != null && this.userGroupMappings.containsKey(group)) {
                        	// check if anything changed
                        	List oldMap = Arrays.asList( (String[]) this.userGroupMappings.get(group));
                        	if( oldMap.size() == mappings.length ) {
                        		for( int i = 0; i < mappings.length; i++ ) {
                        			if( ! oldMap.contains(mappings[i] ) ) {
                        				requireAuthorized = true;
                        				break;
                        			}
                        		}
                        	} else {
                        		requireAuthorized = true;
                        	}
                        } else
                        	requireAuthorized = true;
                        
                        if( requireAuthorized ) {
                            try{
                                // The caller must have authority over each changed group. A
                                // refusal is logged with the group name and ends the call.
                                NIDualControlSupervisor.authorizeUserGroup( aInfo, group);
                            }catch(NIUnauthorizedServerException nue) {
                                serverException = nue;
                                logger.error("Authorization exception trying to map group: [" + group + "]");
                                return;
                            }                    		
                        }
                    }
                }
            }
            // check if authorizer can remove any of existing mappings
            keyset = this.userGroupMappings.keySet();
            // This second pass covers deletions: every group in the current map that the new map
            // lacks also needs the caller's authority, so dropping a key cannot bypass dual
            // control.
            it = keyset.iterator();
            while( it.hasNext() ) {
                String group = (String)it.next();
                if( ! userGroupMappings.containsKey(group) ) {
                    try{
                        NIDualControlSupervisor.authorizeUserGroup( aInfo, group);
                    }catch(NIUnauthorizedServerException nue) {
                        serverException = nue;
                        logger.error("Authorization exception trying to remove mappings for group: [" + group + "]");
                        return;
                    }                    		                		
                }
            }
            
            // Reached only when both passes succeed. The caller's map is stored by reference.
            this.userGroupMappings = userGroupMappings;
        }
    }

    /**
     * Follows the same two-pass flow as setUserGroupMappings for the user-name map: every key is
     * validated, authority is required for groups whose name list changed, then for groups
     * removed. The stored map is replaced only if every check passes.
     */
    public void setUserNameMappings(Map userNameMappings) {
        
        if( userNameMappings == null) {
            serverException = new NIParameterInvalidServerException(2, null, "the user name mappings cannot be null" );
            return;
        }
        
        if( ! userScopeAuthorizer.isAuthorizedAs("Administrator", "*") && 
            ! userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*") )
            result = -1099688425;
        else {
            // Fetched once and reused for all dual-control checks below.
            NIAuthorizationInfo aInfo = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();

            Set keyset = userNameMappings.keySet();
            Iterator it = keyset.iterator();
            while( it.hasNext() ) {
                String group = (String)it.next();
                if( group == null ){
                    this.serverException = new NIParameterInvalidServerException(2, userNameMappings, "the dsUserGroup given cannot be null" );
                    return;				
                }
                
                // A key that fails verifyUserGroups sets result and stops before any later key is
                // examined.
                String[] validNames = verifyUserGroups( new String[] { group } );					
                if( validNames == null || validNames.length <= 0 ) {
                    this.result = -1099689599;
                    return;					
                } else {
                    // A null or non-String[] value is reported through serverException.
                    if( ! (userNameMappings.get(group) instanceof String[]) ) {
                        serverException = new NIParameterInvalidServerException(2, userNameMappings, "the user name mapping value must be of type String[]" );
                        return;				
                    } else {
                    	String[] mappings = (String[]) userNameMappings.get(group);
                    	
                    	// verify local repository user names  
                    	for( int i = 0; i < mappings.length; i++ ) {
                    		if( mappings[i] == null ) {
                    			serverException = new NIParameterInvalidServerException(2, userNameMappings, "the user name mapping must not contain null for user names.");
                    			return;                    			
                    		}
                    	}

                    	// check if anything changed
                    	boolean requireAuthorized = false;
                    	// The change test ignores order: an equal length with every new name
                    	// already present counts as unchanged and skips the dual-control check.
                    	if( this.userNameMappings != null && this.userNameMappings.containsKey(group)) {
                    		
                    		List oldMap = Arrays.asList( (String[]) this.userNameMappings.get(group));
                    		if( oldMap.size() == mappings.length ) {
                    			for( int i = 0; i < mappings.length; i++ ) {
                    				if( ! oldMap.contains(mappings[i] ) ) {
                    					requireAuthorized = true;
                    					break;
                    				}
                    			}
                    		} else {
                    			requireAuthorized = true;
                    		}
                    	} else
                    		requireAuthorized = true;
                    	
                    	if( requireAuthorized ) {
                            try{
                                // A refusal is logged with the group and ends the call with the
                                // old mappings still in place.
                                NIDualControlSupervisor.authorizeUserGroup( aInfo, group);
                            }catch(NIUnauthorizedServerException nue) {
                                serverException = nue;
                                logger.error("Authorization exception trying to modify mappings for group: [" + group + "]");
                                return;
                            }                			
                        }
                    }
                }
            }
            // check if authorizer can remove any of existing mappings
            keyset = this.userNameMappings.keySet();
            // Groups present only in the old map are deletions, and each needs the caller's
            // authority before the replacement.
            it = keyset.iterator();
            while( it.hasNext() ) {
                String group = (String)it.next();
                if( ! userNameMappings.containsKey(group) ) {
                    try{
                        NIDualControlSupervisor.authorizeUserGroup( aInfo, group);
                    }catch(NIUnauthorizedServerException nue) {
                        serverException = nue;
                        logger.error("Authorization exception trying to remove mappings for group: [" + group + "]");
                        return;
                    }                    		                		
                }
            }
            
            // The caller's map becomes the stored map by reference.
            this.userNameMappings = userNameMappings;
        }		
    }

    /**
     * Null is rejected with serverException; otherwise only an Administrator with scope "*" may
     * change the password.
     */
    public void setWebsphereApplicationPassword(String password) {
        
        if( password == null ) {
            serverException = new NIParameterInvalidServerException(2, null, "the websphere application password cannot be null" );
            return;
        }
        if( userScopeAuthorizer.isAuthorizedAs("Administrator", "*") ) {
            this.websphereApplicationPassword = password;
        } else 
            this.result = -1099688425;
    }

    /**
     * Same rule as the password setter: reject null, then require Administrator with scope "*".
     */
    public void setWebsphereApplicationUsername(String username) {
        
        if( username == null ) {
            serverException = new NIParameterInvalidServerException(2, null, "the websphere application username cannot be null" );
            return;
        }

        if( userScopeAuthorizer.isAuthorizedAs("Administrator", "*") ) {
            this.websphereApplicationUsername = username;
        } else
            this.result = -1099688425;
    }

    /**
     * Gets policy id.
     */
    public NIResourceID getID() {
        // Always comes from the cached policy; setID ignores its argument.
        return essPolicy.getID();
    }

    /**
     * Gets if policy is active or not.
     */
    public boolean isActive() {
        // Read from the cached policy; the agent keeps no editable copy of the active state.
        return essPolicy.isActive();
    }

    /**
     * Sets policy id. Not operational.
     * 
     * @param newID  Not used.
     */
    public void setID(NIResourceID newID) {
        // no operation
    }

    /**
     * Verify the given credentials against this authentication policy.
     *
     * @param      inputInfo 	Credentials to be tested.
     * 
     * @exception  NIUnauthorizedServerException 	If the authenticated user is not an Administrator.
     * @exception  NIAuthenticationFailureException 	If authentication fails.
     */
    public void authenticateAdminAccount(NIAuthenticationInfo inputInfo) throws
            NIAuthenticationFailureException,
            NIUnauthorizedServerException {

        // When no security actions have been applied there is nothing pending to test, and the
        // method returns without authenticating.
        if( securityActionsApplied ) {
            
            // Non-null here because getUpdatedPolicy builds a policy under this same flag.
            NIAuthenticationPolicyImpl updatedPolicy = (NIAuthenticationPolicyImpl)getUpdatedPolicy();
            NIClientAuthenticator auth = updatedPolicy.getAuthenticator();        
            // the updated policy is stored temporarily so the test runs against it
            NISecurityDatabaseHelper dbHelper =  NISecurityDatabaseManager.getDatabaseHelper();
            // The stored policy is read first so it can be written back once the test finishes.
            NIEssAuthenticationPolicyImpl curPolicy = (NIEssAuthenticationPolicyImpl)dbHelper.getPolicy( (NIAuthenticationPolicyID) essPolicy.getID());
            curPolicy.serializeTrustStoreFileOnHMC();
            // The edited policy is stored temporarily under the same ID, so the authenticator
            // tests against the pending settings rather than the saved ones.
            dbHelper.modifyPolicy((NIAuthenticationPolicyID) essPolicy.getID(), updatedPolicy);
            
            // The restore runs in finally, so the stored policy is put back even if test throws.
            NIPolicyTestResult[] results;
            try {
                // Runs the test login. The finally block restores the stored policy whether test
                // returns or throws.
                results = auth.test(updatedPolicy, inputInfo);
            } finally {
                // restore the stored policy
                dbHelper.modifyPolicy((NIAuthenticationPolicyID) essPolicy.getID(), curPolicy);
            }
            
            // The first non-null authentication exception found is thrown; later ones are ignored.
            // By this point the stored policy has already been restored.
            for( int i = 0; i < results.length; i++ ) {
                if( results[i] != null && results[i].getAuthenticationException() != null ) {
                    throw results[i].getAuthenticationException();
                }
            }
            
            // check if the user is admin
            if( ! userScopeAuthorizer.isAuthorizedAs( auth.getAuthorizationInfo(inputInfo),"Administrator", "*") ) {
                // Authentication succeeded but the tested user does not hold Administrator with
                // scope "*", so the call is refused.
                throw new NIUnauthorizedServerException(2, -1099688426);
            }
        }
    }


    /**
     * Ignores its argument and returns the cached policy's security actions.
     */
    protected Vector getUserSecurityActions(NIAuthenticationPolicy policy )    	 
    {
        return essPolicy.getSecurityActions();
    }

    /**
     * The steps are: map a null scope through convertNullUserScope; validate its format, and a
     * nonzero code goes to result; require Administrator or SecurityAdministrator; reject an empty
     * repository group with serverException; require dual-control authority over every group
     * mapped to it; reject a group that already belongs to any scope; then append it to the
     * scope's array.
     */
    public void addUserGroupScopeMapping(String dsUserScope, String dsUserGroup) {
        
        int rc = 0 ;
        String scopeParam = NIUserScopeRules.convertNullUserScope(dsUserScope);
        rc=NIUserScopeRules.validateUserScopeFormat(scopeParam);
        // The role check runs only when the scope format is valid, so a bad scope reports the
        // format code, not the role code.
        if(rc==0&&!(userScopeAuthorizer.isAuthorizedAs("Administrator", "*")||
                    userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*"))) {
            rc = -1099688425;
        }
        if(rc!=0){
            this.result=rc;            
        } else {
            rc=0;
            if(dsUserGroup==null||dsUserGroup.length()==0)
            {
                this.serverException = new NIParameterInvalidServerException(2, dsUserGroup, "Repository group is invalid." ); 
            } 
            // check scope authority
            else {
                NIAuthorizationInfo aInfo = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();
                // The reversed map lists, for each repository group, the groups mapped to it.
                // Example: {"ds1":["r1"],"ds2":["r1","r2"]} reverses to
                // {"r1":["ds1","ds2"],"r2":["ds2"]}, so scoping "r1" needs authority over both ds1
                // and ds2. A repository group no mapping uses needs no dual-control check.
                Map map =getReversedUserGroupMappings();
                if(map.containsKey(dsUserGroup)){
                    String[] sArray = (String[])map.get(dsUserGroup);
                    try{
                        NIDualControlSupervisor.authorizeUserGroups(aInfo, sArray);
                    } catch(NIUnauthorizedServerException nue)
                    {
                        rc=-1099688416;                        
                    }
                }
               
                if(rc==0)
                {
                    // A group may belong to only one scope, so one already present anywhere, even
                    // in the target scope, is refused with a result code.
                    if(getUserGroupScope(dsUserGroup)!=null){
                        rc=-1099688429;
                    }
                    else {
                        // A scope with no entry yet gets a one-element array; otherwise the group
                        // is appended to a copy of the existing array.
                        String[] dsGroupArray = (String[])scopeUserGroupMappings.get(scopeParam);
                        if( dsGroupArray == null ) {
                            dsGroupArray = new String[] { dsUserGroup };
                        } else {
                            List newUserGroups = new ArrayList();
                            for( int i = 0; i < dsGroupArray.length; i++ ) {
                                newUserGroups.add(dsGroupArray[i]);
                            }
                            if( ! newUserGroups.contains(dsUserGroup) ) {
                                newUserGroups.add(dsUserGroup);
                                dsGroupArray = (String[])newUserGroups.toArray(new String[newUserGroups.size()]);
                            }
                        }
                        scopeUserGroupMappings.put(scopeParam, dsGroupArray);
                    }
                }
                // Any failure after the role check is reported here through result.
                if(rc!=0)
                    this.result=rc;                
            }
        }
    }

    /**
     * Uses the same order as addUserGroupScopeMapping, applied to user names: scope conversion and
     * format check, role check, non-empty name, dual control over every group mapped to that name,
     * a one-scope-per-name rule, then append.
     */
    public void addUserNameScopeMapping(String dsUserScope, String dsUserName) {
        
        int rc = 0 ;
        String scopeParam = NIUserScopeRules.convertNullUserScope(dsUserScope);
        rc=NIUserScopeRules.validateUserScopeFormat(scopeParam);
        if(rc==0&&!(userScopeAuthorizer.isAuthorizedAs("Administrator", "*")||
                    userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*"))) {
            rc = -1099688425;
        }
        if(rc!=0)
        {
            this.result=rc;
        } else {
            rc=0;
        
            if(dsUserName==null||dsUserName.length()==0)
            {
                this.serverException = new NIParameterInvalidServerException(2, dsUserName, "Repository user name is invalid." ); 
            } else 
            {
                // checking for user authority 
                NIAuthorizationInfo aInfo = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();
                // Reversed user-name mappings give each repository user name the groups that list
                // it, and the caller needs authority over all of them.
                Map map =getReversedUserNameMappings();
                if(map.containsKey(dsUserName)){
                    String[] sArray = (String[])map.get(dsUserName);
                    try{
                        NIDualControlSupervisor.authorizeUserGroups(aInfo, sArray);
                    } catch(NIUnauthorizedServerException nue)
                    {
                        result=-1099688416;
                        rc=-1099688416;
                    }
                }

                // check the duplicated user name in scope mapping
                
                if(rc==0){
                    // A name already placed under any scope is refused.
                    if(getUserNameScope(dsUserName)!=null){
                        rc=-1099688429;
                    }
                    else{
                        // The name is appended to the scope's array, or a new array is created for
                        // the first name.
                        String[] dsNameArray = (String[])scopeUserNameMappings.get(scopeParam);
                        if(dsNameArray==null) {
                            dsNameArray = new String[]{dsUserName};
                        } else {
                            List newUserNames = new ArrayList();
                            for(int i=0;i<dsNameArray.length;i++){
                                newUserNames.add(dsNameArray[i]);
                            }
                            if(! newUserNames.contains(dsUserName)){
                                newUserNames.add(dsUserName);
                                dsNameArray = (String[])newUserNames.toArray(new String[newUserNames.size()]);
                            }
                        }
                        scopeUserNameMappings.put(scopeParam, dsNameArray);                    
                    }
                }
                if(rc!=0)
                    this.result=rc;
            }
        }
    }
    /**
     * Returns the live scope map, not a copy.
     */
    public Map getUserGroupScopeMappings() {
           return scopeUserGroupMappings;
    }
    public Map getUserNameScopeMappings() {
           return scopeUserNameMappings;
    }
    /**
     * Removes one group from a scope after the same scope, role, non-empty and dual-control checks
     * as the add method. When the scope's array becomes empty the scope key is dropped. Removing a
     * group or scope that is not present changes nothing and reports nothing.
     */
    public void removeUserGroupScopeMapping(String dsUserScope, String dsUserGroup) {
        
        int rc =0;
        String scopeParam = NIUserScopeRules.convertNullUserScope(dsUserScope);
        rc = NIUserScopeRules.validateUserScopeFormat(scopeParam);
        if(rc==0&&!(userScopeAuthorizer.isAuthorizedAs("Administrator", "*")||
                userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*"))) {
            rc = -1099688425;
        }
        if(rc!=0) {
            this.result = rc;
        } else {
            rc=0;
            if(dsUserGroup==null||dsUserGroup.length()==0){
                this.serverException = new NIParameterInvalidServerException(2, dsUserGroup, "The userGroupInRepository is invalid." ); 
            } else {
                Map map = getReversedUserGroupMappings();
                if(map.containsKey(dsUserGroup))
                {
                    String[] sArray = (String[])map.get(dsUserGroup);
                    try{
                        // The authorization info is read inside the try, and only when the group
                        // appears in some mapping.
                        NIAuthorizationInfo aInfo = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();
                        NIDualControlSupervisor.authorizeUserGroups(aInfo, sArray);
                    } catch(NIUnauthorizedServerException nue)
                    {
                        rc=-1099688416;                        
                    }
                }          
                if(rc==0)
                {
                    if(scopeUserGroupMappings.containsKey(scopeParam)) { 
                        String[] dsGroupArray = (String[])scopeUserGroupMappings.get(scopeParam);
                        if(dsGroupArray != null &&dsGroupArray.length>0){
                            List newUserGroups = new ArrayList();
                            for(int i=0;i<dsGroupArray.length;i++){
                                newUserGroups.add(dsGroupArray[i]);
                            }
                            if(newUserGroups.contains(dsUserGroup)){
                                // List.remove(Object) drops only the first equal entry.
                                newUserGroups.remove(dsUserGroup);
                                if(newUserGroups.isEmpty()){
                                    scopeUserGroupMappings.remove(scopeParam);
                                } else {
                                    dsGroupArray = (String[])newUserGroups.toArray(new String[newUserGroups.size()]);
                                    scopeUserGroupMappings.put(scopeParam,dsGroupArray);
                                }
                            }
                            
                        } 
                    } 
                }
                if(rc!=0)
                    this.result=rc;
            }
        }
    }
    /**
     * Mirrors removeUserGroupScopeMapping for user names: validate the scope and role, require a
     * non-empty name and authority over every group mapped to it, then take the name out of the
     * scope and drop the scope once it is empty.
     */
    public void removeUserNameScopeMapping(String dsUserScope, String dsUserName) {
        
        int rc =0;
        String scopeParam = NIUserScopeRules.convertNullUserScope(dsUserScope);
        rc=NIUserScopeRules.validateUserScopeFormat(scopeParam);        
        if(rc==0&&!(userScopeAuthorizer.isAuthorizedAs("Administrator", "*")||
                    userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*"))) {
            rc=-1099688425;
        }
        if(rc!=0) {
              this.result = rc;
        } else {
            rc=0;
          if(dsUserName==null||dsUserName.length()==0) {
              this.serverException = new NIParameterInvalidServerException(2, dsUserName, "The userNameInRepository is invalid." ); 
          } else{
            // The caller needs authority over every group whose mapping lists this user name.
            Map map = getReversedUserNameMappings();
            if(map.containsKey(dsUserName)){
                String[] sArray = (String[])map.get(dsUserName);
                try{
                    NIAuthorizationInfo aInfo = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();
                    NIDualControlSupervisor.authorizeUserGroups(aInfo, sArray);
                }catch(NIUnauthorizedServerException nue) {
                    rc=-1099688416;    
                   
                }
            }// end if
            if(rc==0) {
              
                if(scopeUserNameMappings.containsKey(scopeParam)){
                    String[] dsNameArray = (String[])scopeUserNameMappings.get(scopeParam);
                    // A scope whose array is null or empty is left as is.
                    if(dsNameArray!=null&&dsNameArray.length>0){
                        List newUserNames = new ArrayList();
                        for(int i=0;i<dsNameArray.length;i++){
                            newUserNames.add(dsNameArray[i]);
                        }
                        if(newUserNames.contains(dsUserName)){
                            newUserNames.remove(dsUserName);
                            if(newUserNames.isEmpty()){
                                scopeUserNameMappings.remove(scopeParam);
                            } else {
                                dsNameArray = (String[])newUserNames.toArray(new String[newUserNames.size()]);
                                scopeUserNameMappings.put(scopeParam, dsNameArray);
                            }
                        }
                    } // end if
                }// end if
            }// end if
            if(rc!=0)
                this.result=rc;
          } // end else
        } // end else
    }

    /**
     * Scans every scope and returns the first one whose array contains the group, or null when
     * none does. Because the add and set methods keep a group under at most one scope, at most one
     * key should match.
     */
    private String getUserGroupScope(String dsUserGroup)
    {
        Set keyset = scopeUserGroupMappings.keySet();
        Iterator itr = keyset.iterator();
        String key = null;
        String[] values = null; 
        while(itr.hasNext())
        {
           key = (String)itr.next();
           values = (String[])scopeUserGroupMappings.get(key);
           for(int i=0;(values!=null&&i<values.length);i++)
           {
               // equals is called on the stored element, so stored arrays must not hold nulls;
               // setUserGroupScopeMappings rejects them on entry.
               if(values[i].equals(dsUserGroup)) {
                   return key;
               }
           }
        }        
        return null;
    }
    /**
     * Same linear scan as getUserGroupScope, over the user-name scope map.
     */
    private String getUserNameScope(String dsUserName)
    {
        Set keyset = scopeUserNameMappings.keySet();
        Iterator itr = keyset.iterator();
        String key = null;
        String[] values = null; 
        while(itr.hasNext())
        {
           key = (String)itr.next();
           values = (String[])scopeUserNameMappings.get(key);
           for(int i=0;(values!=null&&i<values.length);i++)
           {
               if(values[i].equals(dsUserName)) {
                   return key;
               }
           }
        }
        return null;
    }

    /**
     * Keyed by repository group, with each value listing the groups mapped to it.
     */
    public  Map getReversedUserGroupMappings()
    {
        return getReversedMappings(userGroupMappings);
    }
  
    /**
     * Keyed by group, with each value listing the scopes that contain it. Under the one-scope
     * rule, each array should hold a single entry.
     */
    public  Map getReversedUserGroupScopeMappings()
    {
        return getReversedMappings(scopeUserGroupMappings);
    }
   
    public  Map getReversedUserNameMappings()
    {
        return getReversedMappings(userNameMappings);
    }
    public  Map getReversedUserNameScopeMappings()
    {
        return getReversedMappings(scopeUserNameMappings);
    }

    /**
     * Returns the content of the given object as a HashMap object.
     * 
     * @param original 		Source data to construct the object.
     * 
     * @return A HashMap object that contains the data as the original.
     */
    private Map toHashMap(Map original) {
        
        // A HashMap is returned as the same instance, not copied. Any other map is copied into a
        // new HashMap, and null yields an empty one.
        if( original instanceof HashMap ) {
            return original;
        }
        
        Map result = new HashMap();
        if( original != null )
            result.putAll(original);
        
        return result;
    }
    
    // inverts a key -> String[] mapping into value -> String[] of the keys holding that value
    private Map getReversedMappings(Map source) {
        
        // A missing source gives an empty map. Each value collects the distinct keys that list it:
        // {"k1":["v"],"k2":["v","w"]} becomes {"v":["k1","k2"],"w":["k2"]}.
        Map result = new HashMap();
        if( source != null ) {
            Set keyset = source.keySet();
            Iterator itr = keyset.iterator();
            String sKey=null;
            String sValue = null;
            String [] sArray = null;
            List sList=null;
            while(itr.hasNext()) {
                sKey = (String)itr.next();
                sArray = (String[])source.get(sKey);
                // Null arrays are skipped, and contains stops a key from being listed twice under
                // the same value.
                for(int i=0;sArray!=null&&i<sArray.length;i++)
                {
                    sValue=sArray[i];
                    if(result.containsKey(sValue))
                    {
                        sList = (List)result.get(sValue);
                        if(!sList.contains(sKey))
                            sList.add(sKey);
                    } else {
                        sList=new ArrayList();
                        sList.add(sKey);
                        result.put(sValue,sList);
                    }
                }                
            }
            // replace the List with String[]    
            Set valsetkeys = result.keySet();
            Iterator valIta = valsetkeys.iterator();
            Object obj = null;
            while(valIta.hasNext()) {
                obj=valIta.next();
                Object obR=result.get(obj);
                if(obR instanceof List) {
                    List list = (List)obR;
                    String[] strArray = (String[])list.toArray(new String[list.size()]);
                    result.put(obj,strArray);
                }
            }
        }        
        return result;
    }
    
    /**
     * Builds a replacement scope map in a temporary HashMap and commits it only after every entry
     * passes. Checks are key type, scope format, value type, and null elements. Dual control
     * covers groups added to or removed from a scope, and every group of a scope that disappears.
     * Finally no group may end up under two scopes.
     */
    public void setUserGroupScopeMappings(Map userGroupScopeMappings) {
           
        int ret = 0;
        if( userGroupScopeMappings == null ) {
            this.serverException = new NIParameterInvalidServerException(2, userGroupScopeMappings, "User group scope mapping can't be null.");
        } else if(!(userScopeAuthorizer.isAuthorizedAs("Administrator", "*") ||
                userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*"))){
                result = -1099688425;
        } else {
            NIAuthorizationInfo aInfo = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();
            // Reversed user group mappings give, for each group, the groups whose authority dual
            // control demands when that group changes scope.
            Map userGrpMapping = getReversedUserGroupMappings();
            Iterator itr = userGroupScopeMappings.keySet().iterator();
            Map tmpScopeUserGroupMappings = new HashMap();
            while(itr.hasNext()) {
                Object key = itr.next();
                Object value = userGroupScopeMappings.get(key);
                // A null key is allowed and converted by convertNullUserScope, while a non-String
                // key is rejected further down.
                if(key == null || key instanceof String) {
                    String scopeName = NIUserScopeRules.convertNullUserScope((String)key);
                    ret = NIUserScopeRules.validateUserScopeFormat(scopeName);
                    if(ret != 0){
                        result = ret;
                        return;
                    }else if(value instanceof String[]){
                        List newValues = new ArrayList();
                        for(int i=0;i<((String[])value).length;i++){
                            if(((String[])value)[i] == null){
                                // The first null element stops the call, and the stored map is
                                // untouched.
                                this.serverException = new NIParameterInvalidServerException(2, ((String[])value)[i], new StringBuffer().append("A null user group is detected in mappings for scope ").append(scopeName).append(".").toString()); 
                                return;
                            } else {
                                newValues.add(((String[])value)[i]);
                            }
                        }
                        List changedGrps = new ArrayList();
                        List oldValues = null;
                        // Changed groups are the symmetric difference of the old and new arrays.
                        // Example: old {"g1","g2"}, new {"g2","g3"} gives removed [g1] plus added
                        // [g3], so only g1 and g3 are checked. A scope that did not exist before
                        // counts every new group as changed.
                        if(!scopeUserGroupMappings.containsKey(scopeName)){
                            changedGrps.addAll(newValues);
                        }else{
                            oldValues = Arrays.asList((String[])scopeUserGroupMappings.get(scopeName));
                            //removed
                            List tempList = new ArrayList(oldValues);
                            tempList.removeAll(newValues);
                            changedGrps.addAll(tempList);
                            //added
                            tempList = new ArrayList(newValues);
                            tempList.removeAll(oldValues);
                            changedGrps.addAll(tempList);
                        }
                        for(int i=0; i<changedGrps.size(); i++){
                            // Groups missing from the reversed mapping need no dual-control check.
                            if(userGrpMapping.containsKey(changedGrps.get(i))){
                                try{
                                    NIDualControlSupervisor.authorizeUserGroups(aInfo, (String[])userGrpMapping.get(changedGrps.get(i)));
                                }catch(NIUnauthorizedServerException nue) {
                                    result = -1099688416;
                                    return;
                                } 
                            }
                        }
                        // The caller's original array is stored, not the copied list.
                        tmpScopeUserGroupMappings.put(scopeName, value);
                    }else{
                        this.serverException = new NIParameterInvalidServerException(2, key, "Value of user group scope mappings is expected to be String[] type!");
                        return;
                    }
                } else {
                    this.serverException = new NIParameterInvalidServerException(2, key, "Key of user group scope mappings is expected to be String type!");
                    return;
                }
            }
            Set tmpScopeNames = tmpScopeUserGroupMappings.keySet();
            Set oldScopeNames = scopeUserGroupMappings.keySet();
            // Removed scopes are the old keys minus the new ones. Every group they held needs
            // authority, because replacing the map drops those groups.
            Set removedScopes= new HashSet(oldScopeNames);
            removedScopes.removeAll(tmpScopeNames);
            if(removedScopes.size()>0){
                Iterator itrRemovedScopes = removedScopes.iterator();
                while(itrRemovedScopes.hasNext()){
                    String[] deletedGroups = (String[])scopeUserGroupMappings.get(itrRemovedScopes.next());
                    for(int i=0;deletedGroups!=null&&i<deletedGroups.length; i++){
                        if(userGrpMapping.containsKey(deletedGroups[i])){
                            try{
                                NIDualControlSupervisor.authorizeUserGroups(aInfo, (String[])userGrpMapping.get(deletedGroups[i]));
                            }catch(NIUnauthorizedServerException nue) {
                                 result = -1099688416;
                                 return;
                            }
                        }
                    }
                }
            }
        
        
            // Relies on the inherited result and serverException fields showing no failure before
            // the uniqueness check runs.
            if(result==0 && this.serverException==null) {
                /*
                 *  Verify that none of group are mapped to more than one user scope
                 */
                Map reversedGroupScopes = getReversedMappings(tmpScopeUserGroupMappings);
                Iterator itrGroupKeys = reversedGroupScopes.keySet().iterator();
                while(itrGroupKeys.hasNext()){
                    if (((String[])reversedGroupScopes.get(itrGroupKeys.next())).length > 1){
                        result =  -1099688429;
                        break;
                    }
                }
            }

            if(result==0 && this.serverException==null){	
                // Committed only if every check above left both failure fields clear.
                scopeUserGroupMappings = tmpScopeUserGroupMappings;
            }
        }
         
    }

    /**
     * Same flow as setUserGroupScopeMappings for user names: validate each entry into a temporary
     * map, require authority for names added, removed or dropped with a removed scope, reject any
     * name under two scopes, then commit.
     */
    public void setUserNameScopeMappings(Map userNameScopeMappings) {
        
        int ret = 0;
        if( userNameScopeMappings == null ) {
            this.serverException = new NIParameterInvalidServerException(2, userNameScopeMappings, "User name scope mapping can't be null.");
        } else if(!(userScopeAuthorizer.isAuthorizedAs("Administrator", "*") ||
                userScopeAuthorizer.isAuthorizedAs("SecurityAdministrator", "*"))){
                result = -1099688425;
        } else {
            NIAuthorizationInfo aInfo = ((NICommandProcessor)Thread.currentThread()).getAuthorizationInfo();
            Map userNameMapping = getReversedUserNameMappings();
            Iterator itr = userNameScopeMappings.keySet().iterator();
            Map tmpScopeUserNameMappings = new HashMap();
            while(itr.hasNext()) {
                Object key = itr.next();
                Object value = userNameScopeMappings.get(key);
                // A null key is allowed and converted by convertNullUserScope; any other
                // non-String key sets serverException.
                if(key == null || key instanceof String) {
                    String scopeName = NIUserScopeRules.convertNullUserScope((String)key);
                    ret = NIUserScopeRules.validateUserScopeFormat(scopeName);
                    if(ret != 0){
                        result = ret;
                        return;
                    }else if(value instanceof String[]){
                        List newValues = new ArrayList();
                        for(int i=0; i<((String[])value).length;i++){
                            if(((String[])value)[i] == null){
                                this.serverException = new NIParameterInvalidServerException(2, ((String[])value)[i], new StringBuffer().append("A null user name is detected in mappings for scope ").append(scopeName).append(".").toString()); 
                                return;
                            } else {
                                newValues.add(((String[])value)[i]);
                            }
                        }
                        // Changed names are those only in the old array plus those only in the new
                        // one. Example: old {"u1"}, new {"u2"} checks both u1 and u2.
                        List changedUsrNames = new ArrayList();
                        List oldValues = null;
                        if(!scopeUserNameMappings.containsKey(scopeName)){
                            changedUsrNames.addAll(newValues);
                        }else{
                            oldValues = Arrays.asList((String[])scopeUserNameMappings.get(scopeName));
                            //removed
                            List tempList = new ArrayList(oldValues);
                            tempList.removeAll(newValues);
                            changedUsrNames.addAll(tempList);
                            //added
                            tempList = new ArrayList(newValues);
                            tempList.removeAll(oldValues);
                            changedUsrNames.addAll(tempList);
                        }
                        for(int i=0;i<changedUsrNames.size();i++){
                            // Names that no group mapping lists need no dual-control check.
                            if(userNameMapping.containsKey(changedUsrNames.get(i))){
                                try{
                                    NIDualControlSupervisor.authorizeUserGroups(aInfo, (String[])userNameMapping.get(changedUsrNames.get(i)));
                                }catch(NIUnauthorizedServerException nue){
                                    result = -1099688416;
                                    return;
                                }
                            }
                        }
                        tmpScopeUserNameMappings.put(scopeName, value);
                    }else{
                        this.serverException = new NIParameterInvalidServerException(2, key, "Value of user name scope mappings is expected to be String[] type!");
                        return;
                    }
                } else {
                    this.serverException = new NIParameterInvalidServerException(2, key, "Key of user name scope mappings is expected to be String type!");
                    return;
                }
            }
            Set tmpScopeNames = tmpScopeUserNameMappings.keySet();
            Set oldScopeNames = scopeUserNameMappings.keySet();
            // Scopes present before but absent from the new map lose all their names, so each such
            // name needs the caller's authority.
            Set removedScopes= new HashSet(oldScopeNames);
            removedScopes.removeAll(tmpScopeNames);
            if(removedScopes.size()>0){
                Iterator itrRemovedScopes = removedScopes.iterator();
                while(itrRemovedScopes.hasNext()){
                    String[] deletedNames = (String[])scopeUserNameMappings.get(itrRemovedScopes.next());
                    for(int i=0;deletedNames!=null&&i<deletedNames.length; i++){
                        if(userNameMapping.containsKey(deletedNames[i])){  
                            try{
                                NIDualControlSupervisor.authorizeUserGroups(aInfo, (String[])userNameMapping.get(deletedNames[i]));
                            }catch(NIUnauthorizedServerException nue){
                                result = -1099688416;
                                return; 
                            }
                        }
                    }
                }
            }
        
            if(this.result==0 && this.serverException==null) { 
                //Verify that none of user names are mapped to more than one user scope
                Map reversedNameScopes = getReversedMappings(tmpScopeUserNameMappings);
                Iterator itrNameKeys = reversedNameScopes.keySet().iterator();
                while(itrNameKeys.hasNext()){
                    if(((String[])reversedNameScopes.get(itrNameKeys.next())).length > 1){
                        result = -1099688429;
                        break;
                    } 
                }
            }
            if(result==0 && this.serverException==null){    
                // The temporary map, holding the caller's arrays, becomes the stored name scope
                // map.
                scopeUserNameMappings = tmpScopeUserNameMappings;
            }
        }
    }
    
}
