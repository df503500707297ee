package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;

/**
 * This interface provides access to the resource group.
 * <br>
 * The following properties are supported: 
 * 		<ul>
 * 		<li>{@value NIResourceConstants#RESOURCE_ID_PROPERTY_NAME}
 *		<li>{@value NIResourceConstants#USER_NAME_PROPERTY_NAME}
 *		<li>{@value NIResourceGroupConstants#COPY_SERVICES_GLOBAL_SCOPE_PROPERTY_NAME}
 *		<li>{@value NIResourceGroupConstants#PASSTHROUGH_GLOBAL_SCOPE_PROPERTY_NAME}
 *			
 *		<li>{@value NIResourceGroupConstants#LIMIT_GM_SESSIONS_PROPERTY_NAME}
 *		<li>{@value NIResourceGroupConstants#GM_SESSIONS_PROPERTY_NAME}
 *		<li>{@value NIResourceGroupConstants#LIMIT_GM_MASTER_SESSIONS_PROPERTY_NAME}
 *		<li>{@value NIResourceGroupConstants#GM_MASTER_SESSIONS_PROPERTY_NAME}
 *		<li>{@value NIResourceGroupConstants#CONFIGURATION_STATE_PROPERTY_NAME}
 * 		</ul>
 * </br>
 *
 */
public interface NIResourceGroup extends NIResource {

    /**
     * Configuration state returned by getConfigState(). The values are not contiguous: 3 and 4 are
     * unused, and deconfiguration error jumps to 56. Compare against these constants, never
     * against a range.
     */
    public static final int CONFIGURATION_STATE_NORMAL = 0;

    /**
     * Configuration download has not finished, so other properties of the group may not yet be
     * complete.
     */
    public static final int CONFIGURATION_STATE_DOWNLOAD_INCOMPLETE = 1;

    /**
     * The resource group is being configured. This is a transitional state.
     */
    public static final int CONFIGURATION_STATE_CONFIGURING = 2;

    /**
     * The resource group is being deconfigured. This is a transitional state with the same value
     * as the volume's deconfiguring state.
     */
    public static final int CONFIGURATION_STATE_DECONFIGURING = 5;

    /**
     * Configuring the resource group failed. This is the same value as the volume's configuration
     * error state.
     */
    public static final int CONFIGURATION_STATE_CONFIGURATION_ERROR = 6;

    /**
     * Deconfiguring the resource group failed. 56 is decimal and equals 0x38, the value NIVolume
     * uses for the same state.
     */
    public static final int CONFIGURATION_STATE_DECONFIGURATION_ERROR = 56;

    /**
     * Get the resource group's id.
     * @return The resource id object.  
     */
    public NIResourceID getID();

    /**
     * Get the resource group's label.
     * @return A string containing the resource group's label.
     */
    public String getLabel();

    /**
     * Set the resource group's label.
     * @param userName The new resource group label.
     */
    public void setLabel(String userName);

    /**
     * Get the resource group's user name.
     * @return The user name of the resource group 
     */
    public String getUserName();

    /**
     * Set the resource group's user name.
     * @param userName The new user name for the resource group
     */
    public void setUserName(String userName);

    /**
     * The global resource scope to which commands from the C/S/M interface will be applied. null is returned if there is none.
     * @return The global resource scope for commands from the C/S/M interface. null is returned if there is none.
     */
    public String getCopyServicesGlobalResourceScope();
    
    /**
     * The global resource scope to which commands from the C/S/M interface will be applied.
     * @param scopeName The resource group's C/S/M global resource scope.
     */
    
    public void setCopyServicesGlobalResourceScope(String scopeName);
    
    /**
     * The global resource scope to which commands from the passthrough interface will be applied. null is returned if there is none.
     * @return The global resource scope for commands from the passthrough interface. null is returned if there is none.
     */
    public String getPassthroughGlobalResourceScope();

    /**
     * The global resource scope to which commands from the passthrough interface will be applied.
     * @param scopeName The resource group's passthrough global resource scope.
     */
    public void setPassthroughGlobalResourceScope(String scopeName);

    /**
     * Gets the configuration state of the resource.
     * @return See NIResourceGroup configuration constants for return values.
     */
    public int getConfigState();

    /**
     * Get whether or not the maximum number of GM sessions is being limited.
     * @return true if the maximum number of GM sessions is being limited, false otherwise.
     */
    public boolean isLimitGMSessions();

    /**
     * Set whether or not the maximum number of GM sessions is being limited.
     * @param limitResourcesInScope If true limits the resource group to a certain number of GM sessions 
     */
    public void setLimitGMSessions(boolean limitResourcesInScope);

    /**
     * Get which sessions have been granted GM permissions for this resource group.
     * @return The array of session IDs of all GM permissions that have been granted for this resource group.
     */
    public NISessionID[] getGMSessionsAllowed();

    /**
     * Set which sessions have been granted GM permissions for this resource group.
     * @param permissions The array of session IDs of all GM permissions that will be granted for this resource group.
     */
    public void setGMSessionsAllowed(NISessionID[] permissions);

    /**
     * Get which sessions have been granted GM Master permissions for this resource scope.
     * @return The array of session IDs of all GM Master permissions that have been granted for this resource group.
     */
    public NISessionID[] getGMMasterSessionsAllowed();

    /**
     * Set which sessions have been granted GM Master permissions for this resource scope.
     * @param permissions The array of session IDs of all GM Master permissions that will be granted for this resource group.
     */
    public void setGMMasterSessionsAllowed(NISessionID[] permissions);

    /**
     * Get whether or not the maximum number of GM Master sessions is being limited.
     * @return true if the maximum number of GM Master sessions is being limited, false otherwise.
     */
    public boolean isLimitGMMasterSessions();

    /**
     * Set whether or not the maximum number of GM Master sessions is being limited.
     * @param limitGMMS If true limits the resource group to a certain number of GM Master sessions 
     */
    public void setLimitGMMasterSessions(boolean limitGMMS);

}
