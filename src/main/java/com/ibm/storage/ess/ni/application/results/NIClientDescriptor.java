package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Immutable class which describes a client 
 * connected to the NI.
 *
 */

public class NIClientDescriptor implements Serializable{
    
	/**
	 * Fixed serial version. Changing the field layout without bumping this breaks deserialization
	 * of streams written earlier.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * All fields are final and set once in the constructor. However, the array and the objects
	 * behind them are stored by reference, so the object is only shallowly immutable.
	 */
	private final String clientConnectionToken;
    private final String clientUsername;
    private final InetAddress clientAddress;
    private final NIUserGroup[] clientUsergroups;
    private final NIAuthenticationPolicyID clientPolicyID;
    private final String clientUserScope;
    private final String clientType;
    private final String clientVersion;
    
    /** Constructs a <code>ClientDescriptor</code> from the given parms.
     * 
     * @param clientAddress
     * @param clientUsername
     * @param clientUsergroups
     */
    public NIClientDescriptor(InetAddress clientAddress,
            String clientUsername,
            
            NIUserGroup[] clientUsergroups,
            NIAuthenticationPolicyID clientPolicyID,
            String clientConnectionToken,
            String clientUserScope){
    	// Older constructor. Client type and version are filled with "Unknown", so toString()
    	// always has text to show for them.
    	this(
            clientAddress,
            clientUsername,
            
            clientUsergroups,
            clientPolicyID,
            clientConnectionToken,
            clientUserScope,
            "Unknown",
            "Unknown"
            );
    }

    
    /**
     * Full constructor. No argument is checked, so any field may hold null.
     */
    public NIClientDescriptor(InetAddress clientAddress,
            String clientUsername,
            
            NIUserGroup[] clientUsergroups,
            NIAuthenticationPolicyID clientPolicyID,
            String clientConnectionToken,
            String clientUserScope,
            String clientType,
            String clientVersion)
    {

        this.clientAddress = clientAddress;
        this.clientUsername = clientUsername;
        
        // The caller's array is kept as is. Later changes to that array show through
        // getUserGroups().
        this.clientUsergroups = clientUsergroups;
        this.clientPolicyID = clientPolicyID;
        this.clientConnectionToken = clientConnectionToken;
        this.clientUserScope = clientUserScope;
        this.clientType = clientType;
        this.clientVersion = clientVersion;
        
    }
    
    
    
    /** The network address of the connected client
     * 
     * @return The network address of the connected client
     */
    public InetAddress getAddress(){
        return this.clientAddress;
    }

    /** The name of the user that authenticated through this 
     * connection
     * 
     * @return The name of the user that authenticated through this 
     * connection
     */
    public String getUserName(){
        return this.clientUsername;
    }

    
    /** The user-groups to which the client belongs
     * 
     * @return The user-groups to which the client belongs
     */
    public NIUserGroup[] getUserGroups(){
        // Returns the stored array itself. A caller that writes into it changes this descriptor.
        return this.clientUsergroups;
    }

    /**The client's authentication policy
     * 
     * @return The client's authentication policy
     */
    public NIAuthenticationPolicyID getPolicyAuthenticatedThrough(){
        return this.clientPolicyID;
    }

    /**The connection token
     * 
     * @return The connection token
     */
    public String getClientConnectionToken(){
    	return this.clientConnectionToken;
    }
    
    /**The user scope
     * 
     * @return The user scope
     */
    public String getUserScope(){
    	return this.clientUserScope;
    }
    
    public String getClientType(){
    	return this.clientType;
    }
    
    public String getClientVersion(){
    	return this.clientVersion;
    }
    
    /** Return a string representation of this client descriptor.
     * 
     * @return string representation of this client descriptor
     */
    public String toString()
    {
    	// With no groups, or a null array, the output shows the word null.
    	String permission = "null";
    	
    	// The length check keeps the trimming below from running on an empty list. On an empty
    	// list lastIndexOf(',') would return -1 and substring would throw.
    	if(getUserGroups()!= null && getUserGroups().length>0)
    	{
    		permission="[";
    		// getName() is called on every element, so a null entry in the array throws
    		// NullPointerException.
    		for(int i = 0; i<getUserGroups().length; i++)
    		{
    			permission = new StringBuffer().append(permission).append(getUserGroups()[i].getName()).append(", ").toString();
    		}
    		// Cuts the trailing ", " after the last group. For example, "[a, b, " becomes "[a, b".
    		// A comma inside a group name does not matter here, because the final comma is always
    		// the trailing separator.
    		permission = permission.substring(0, permission.lastIndexOf(','));
    		permission = new StringBuffer().append(permission).append("]").toString();
    	}
    		
        return new StringBuffer().append("NIClientDescriptor(")
        	.append(getUserName())
        	.append("<")
        	.append(clientType)
        	.append(", ")
        	.append(clientVersion)
        	.append(">")
        	.append(" at ")
        	.append(getAddress())
        	.append(" (")
        	.append(getClientConnectionToken())
        	.append(") - authenticated through ")
        	.append(getPolicyAuthenticatedThrough())
        	.append(" with permissions: ")
        	.append(permission)
        	.append(" and user resource scope: [")
        	.append(clientUserScope)
        	.append("])")
        	.toString();
    	
    }
}
