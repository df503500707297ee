package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIESSState;

/**
 * Represents the implementation of the ESS attributes
 * 
 * 
 */
public class NIESSImpl extends NIResourceImpl implements NIESS {
    
	/**
	 * Holds ESS attributes. Setters, except setID, log their own method name through
	 * addChangedMethod before assigning the field.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unique Id of the ess server
	 */
	protected NIESSID id;
	
	/**
	 * User assigned name of the resource
	 */
	protected String userName;  
    
	/**
     * User description for the ESS model.
     */    
	protected String userDescription;
    
	/**
     * Indicates whether ESS Net Copy services are enabled and are allowed.
     */    
	protected boolean limitEssNetCS;
     
    /**
     * Indicates whether one can manage ESS Net Copy services.  
     */
	protected boolean essNetCSEnabled;
    
	/**
     * Allowed volume group ID for ESS Net Copy services. 
     */    
	protected NIVolumeGroupID allowedEssNetCS;
    
	/**
     * Indicates the state ESS wants its components to be at. 
     */    
	protected NIESSState requestedState;
    
	/**
     * Indicates the state ESS is at. 
     */    
	protected NIESSState state;
    
	/**
     * Model of the ESS. 
     */    
	protected String model;
    
	/**
     * iSeries serial number. 
     */    
	protected String iSeriesSN;
    
    /**
     * Indicates the amount of memory for the scope
     */
    protected int nvsMemory;
    
    /**
     * Indicates the amount of memory for the scope
     */
    protected int cacheMemory;
    
    /**
     * Indicates the amount of memory for the scope
     */
    protected int processorMemory;
    
    /**
     * Number of EG states in encryptionGroupsStates array
     */
    private int numEncryptionGroupsSupported;
    
    /**
     * EncryptionStates of EGs enumerated from 0
     */
    private int[] encryptionGroupsStates;
    
    /**
     * If the ESS configuration supports host precheck
     */
    protected boolean isHostPrecheckEnabled;
    
    /**
     * Smart tier mode for this ESS. 
     */
    protected int smartTierMode;
    
    /**
     * Smart tier monitoring mode
     */
    protected int smartTierMonitoringMode;
    
    /**
     * I/O priority manager mode for this ESS 
     */
    protected int ioPriorityManagementMode; 
    
	/**
	 * ESS implementation
	 * 
	 * @param id
	 *            NIESSID
	 * @param userName
	 *            User name of the ESS
	 * @param userDescription
	 *            User description for ESS
	 * @param limitEssNetCs
	 *            Indicates whether ESS network copy services are enabled and
	 *            allowed
	 * @param essNetCS
	 *            Indicates whether one can manage ESS net copy services
	 * @param allowedEssNetCS
	 *            Allowed ESS net copy services
	 * @param requestedState
	 *            Indicates the requested state of the ESS
	 * @param state
	 *            Indicates the current state of the ESS
	 */
	public NIESSImpl(
			final NIESSID id, 
            final String userName,
            final String userDescription,
            final boolean limitEssNetCs,
            final boolean essNetCS,
            final NIVolumeGroupID allowedEssNetCS,
            final NIESSState requestedState,
            final NIESSState state,
            final String model) {

		// Older constructor. It sets the three memory values to 0 and leaves the encryption,
		// precheck, tier and priority fields at the defaults of the next constructor.
		this(id,userName,userDescription,limitEssNetCs,essNetCS,allowedEssNetCS,requestedState,state,
	             model,0,0,0);
	}
	
    /**
     * ESS implementation
     * 
     * @param id
     *            NIESSID
     * @param userName
     *            User name of the ESS
     * @param userDescription
     *            User description for ESS
     * @param limitEssNetCs
     *            Indicates whether ESS network copy services are enabled and
     *            allowed
     * @param essNetCS
     *            Indicates whether one can manage ESS net copy services
     * @param allowedEssNetCS
     *            Allowed ESS net copy services
     * @param requestedState
     *            Indicates the requested state of the ESS
     * @param state
     *            Indicates the current state of the ESS
     * @param nvsMemory
     *            Memory
     * @param cacheMemory
     *            Memory
     * @param processorMemory
     *            Memory
     */
    public NIESSImpl(
            final NIESSID id, 
            final String userName,
            final String userDescription,
            final boolean limitEssNetCs,
            final boolean essNetCS,
            final NIVolumeGroupID allowedEssNetCS,
            final NIESSState requestedState,
            final NIESSState state,
            final String model,
            final int nvsMemory,
            final int cacheMemory,
            final int processorMemory) {

        // The defaults are no encryption groups (count 0, null array), host precheck off, smart
        // tier mode and monitoring mode 0, and I/O priority management mode 1, not 0.
        this(id,userName,userDescription,limitEssNetCs,essNetCS,allowedEssNetCS,requestedState,state,
             model,nvsMemory,cacheMemory,processorMemory,0,null,false,0,0,1);
    }
    
    /**
     * ESS implementation
     * 
     * @param id
     *            NIESSID
     * @param userName
     *            User name of the ESS
     * @param userDescription
     *            User description for ESS
     * @param limitEssNetCs
     *            Indicates whether ESS network copy services are enabled and
     *            allowed
     * @param essNetCS
     *            Indicates whether one can manage ESS net copy services
     * @param allowedEssNetCS
     *            Allowed ESS net copy services
     * @param requestedState
     *            Indicates the requested state of the ESS
     * @param state
     *            Indicates the current state of the ESS
     * @param nvsMemory
     *            Memory
     * @param cacheMemory
     *            Memory
     * @param processorMemory
     *            Memory
     * @param numEncryptionGroupsSupported
     *            Num of EG supported by this ESS
     * @param encryptionGroupStates
     *            Array of EG encryption states
     * @param isHostPrecheckEnabled
     *            ESS host precheck                     
     * @param smartTierMode
     *            Smart tier mode 
     * @param smartTierMonitoringMode
     *            Smart tier monitoring mode 
     * @param ioPriorityManagementMode
     *            I/O priority manager mode
     */
    public NIESSImpl(
            final NIESSID id, 
            final String userName,
            final String userDescription,
            final boolean limitEssNetCs,
            final boolean essNetCS,
            final NIVolumeGroupID allowedEssNetCS,
            final NIESSState requestedState,
            final NIESSState state,
            final String model,
            final int nvsMemory,
            final int cacheMemory,
            final int processorMemory,
            final int numEncryptionGroupsSupported,
            final int[] encryptionGroupStates,
            final boolean isHostPrecheckEnabled,
            final int smartTierMode,
            final int smartTierMonitoringMode,
            final int ioPriorityManagementMode) {

        // This is the only constructor that sets every field, and the others delegate to it.
        // iSeriesSN is not a parameter and stays null until setiSeriesSerialNumber is called.
        super();
        
        this.id = id;
        this.userName = userName;
        this.userDescription = userDescription;
        this.limitEssNetCS = limitEssNetCs;
        this.essNetCSEnabled = essNetCS;
        this.allowedEssNetCS = allowedEssNetCS;
        this.requestedState = requestedState;
        this.state = state;
        this.model = model;
        this.nvsMemory = nvsMemory;
        this.cacheMemory = cacheMemory;
        this.processorMemory = processorMemory;
        // The count and the array are stored independently, and nothing checks that the count
        // equals the array length. The array is kept by reference, not copied.
        this.numEncryptionGroupsSupported = numEncryptionGroupsSupported;
        this.encryptionGroupsStates = encryptionGroupStates;
        
        this.isHostPrecheckEnabled = isHostPrecheckEnabled;
        
        this.smartTierMode = smartTierMode;
        this.smartTierMonitoringMode = smartTierMonitoringMode;
    
        this.ioPriorityManagementMode = ioPriorityManagementMode;
    }
    
	
	/**
	 * Default constructor
	 * 
	 */
	public NIESSImpl() {
		// All fields keep Java defaults (null, false, 0) until the setters fill them. This
		// includes ioPriorityManagementMode, which stays 0 here, unlike the value 1 used by the
		// delegating constructors.
		super();
	}


	/**
	 * retrieves the ID of the ESS
	 * 
	 * @return
	 * 		NIResourceID
	 */
	public NIResourceID getID() {
		return id;
	}

	/**
	 * Retrieves the user-defined name of the ESS
	 * 
	 * @return
	 * 			String
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Retrieves the user-defined description of the ESS
	 * @return
	 * 			String
	 */
	public String getUserDescription() {
		return userDescription;
	}

	/**
	 * Indicates whether ESS network copy services are enabled
	 * 
	 * @return
	 * 		boolean
	 */
	public boolean isEssNetCSEnabled() {
		return essNetCSEnabled;
	}

	/**
	 * Indicates whether ESS network copy services are enabled and allowed
	 * 
	 * @return
	 * 		boolean
	 */
	public boolean isLimitEssNetCS() {
		return limitEssNetCS;
	}

	/**
	 * Retrieves the allowed ESS Network Copy services for the ESS in the scope
     * that required a limitation
	 * 
	 * @return
     * 		NIVolumeGroupID
	 */
	public NIVolumeGroupID getAllowedEssNetCS() {
		return this.allowedEssNetCS;
	}

	/**
	 * Retrieves the requested state of the server in the scope.    
	 * 
	 * @return 
	 * 	  NIESSState
	 */
	public NIESSState getRequestedState() {
		return this.requestedState;
	}

	/**
	 * Retrieves the current state of the server in the scope.
	 * 
	 * @return
	 * 		NIESSState
	 */
	public NIESSState getState() {
		return this.state;
	}

	/**
	 * Sets the ID of this ESS
	 * 
	 * @param id -
	 *            NIResourceID
	 */    
	public void setID(NIResourceID id) {
		// Unlike the other setters, this records no changed method. It throws ClassCastException
		// if the ID is not an NIESSID.
		this.id = (NIESSID)id;
	}

	/**
	 * Sets the user name of this ESS
	 * @param name -
	 *            String
	 */
	public void setUserName(String name) {
	    addChangedMethod("setUserName");
		userName = name;
	}

	/**
	 * Sets the user-defined description of ESS
	 * 
	 * @param description -
	 *            String
	 */    
	public void setUserDescription(String description) {
	    addChangedMethod("setUserDescription");
		userDescription = description;
	}


    /**
     * Indicates whether ESS network copy services are enabled
     * 
     * @param newSts -
     *            boolean
     */    
    public void setEssNetCSEnabled(boolean newSts) {
        addChangedMethod("setEssNetCSEnabled");
        essNetCSEnabled = newSts;
    }

    /**
     * Indicates whether ESS network copy services are enabled and allowed
     * 
     * @param newSts -
     *            boolean
     */    
    public void setLimitEssNetCS(boolean newSts) {
        addChangedMethod("setLimitEssNetCS");
        limitEssNetCS = newSts;
    }
    
    /**
     * Sets the allowed volume group for ESS net copy services
     * 
     * @param allowedEssNetCSEnabled -
     *            NIVolumeGroupID
     */    
    public void setAllowedEssNetCS(NIVolumeGroupID allowedEssNetCSEnabled) {
        addChangedMethod("setAllowedEssNetCS");
        allowedEssNetCS = allowedEssNetCSEnabled;
    }
    /**
     * Sets the requested state of ESS
     * 
	 * @param reqState -
	 *            NIESSState
     */    
    public void setRequestedState(NIESSState reqState) {
        addChangedMethod("setRequestedState");
        requestedState = reqState;
    }
    
    /**
     * Sets the current state of ESS
     * 
	 * @param state -
	 *            NIESSState
     */    
    public void setState(NIESSState state) {
        addChangedMethod("setState");
        this.state = state;
    }    



    /**
     * Indicator of smart tier mode
     * 
     * @param smartTierMode
     */
    public void setSmartTierMode(int smartTierMode){
        // Smart tier and I/O priority modes are taken as plain ints, and no range is checked.
        addChangedMethod("setSmartTierMode");
        this.smartTierMode = smartTierMode;
    }
    
    
    /**
     * Indicator of smart tier monitoring mode
     * 
     * @param smartTierMonitoringMode
     */
    public void setSmartTierMonitoringMode(int smartTierMonitoringMode){
        addChangedMethod("setSmartTierMonitoringMode");
        this.smartTierMonitoringMode = smartTierMonitoringMode;
    }
    
    
    
    
    /**
     * Indicator of I/O priority manager mode
     * 
     * @param ioPriorityManagementMode
     */
    public void setIoPriorityManagementMode(int ioPriorityManagementMode){
        addChangedMethod("setIoPriorityManagementMode");
        this.ioPriorityManagementMode = ioPriorityManagementMode;
    }
    
    
    

	/**
	 * Retrieves the model of the box
	 * 
	 * @return
	 * 		String
	 */
	public String getModel() {
		return model;
	}


	/**
	 * Retrieves the iSeires serial number.
	 * 
	 * @return
	 * 		String
	 */
	public String getiSeriesSerialNumber() {
		return iSeriesSN;
	}

    
    /**
     * Sets the iSeires serial number.
     * 
     * @param seriesNum -
     *            String
     */    
    public void setiSeriesSerialNumber(String seriesNum) {
        addChangedMethod("setiSeriesSerialNumber");
        iSeriesSN = seriesNum;
	}

    /**
     * Retrieves the memory for the scope    
     * 
     * @return 
     * 	  int
     */
    public int getNVSMemory() {
        return nvsMemory;
    }
    
    /**
     * Retrieves the cache memory for the scope.
     * 
     * @return
     *    int
     */
    public int getCacheMemory() {
        return cacheMemory;
    }
    
    /**
     * Retrieves the processor memory for the scope.
     * 
     * @return
     *    int
     */
    public int getProcessorMemory() {
        return processorMemory;
    }
    
    /**
     * Retrieves number of Encryption Group States in array 
     * 
     * @return
     *    int
     */
    public int getNumberOfEncryptionGroupsSupported() {
        return numEncryptionGroupsSupported;
    }
    
    /**
     * Retrieves array of EG Encryption states
     * 
     * @return
     *    int[]
     */
    public int[] getEncryptionGroupStates() {
        // This returns the internal array itself, so a caller that writes into it changes this
        // object's state. It can be null.
        return encryptionGroupsStates;
    }

    
    /**
     * Retrieves ESS PreCheck
     * 
     * @return
     *    boolean
     */
    public boolean isHostPrecheckEnabled() {
        return isHostPrecheckEnabled;
    }

    /**
     * Indicator if smart tier is configured for the ESS 
     * 
     * @return
     *    int
     */
    public int getSmartTierMode() {
        return smartTierMode;
    }
    
    /**
     * Indicator if smart tier monitoring is started
     * 
     * @return smartTierMonitoringMode
     */
    public int getSmartTierMonitoringMode() {
        return smartTierMonitoringMode;
    }
    
    /**
     * Indicator if I/O priority manager is configured for the ESS 
     * 
     * @return
     *    int
     */
    public int getIoPriorityManagementMode() {
        return ioPriorityManagementMode;
    }
	
	
	
	/**
     * Get String representation of this NIESSImpl.
     * 
     * @return String representation of this Object.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("NIESS: [");

        buf.append("id = " + id + ", ");
        buf.append("userName = " + userName + ", ");    
        buf.append("userDescription = " + userDescription + ", ");
        buf.append("essNetCSEnabled = " +  essNetCSEnabled + ", ");
        buf.append("limitEssNetCS = " +  limitEssNetCS + ", ");
        buf.append("allowedEssNetCS = " +  allowedEssNetCS + ", ");
        buf.append("requestedState = " +  requestedState + ", ");
        buf.append("state = " +  state + ", ");
        buf.append("model = " +  model + ", ");
        buf.append("iSeriesSN = " +  iSeriesSN + ", ");
        buf.append("nvsMemory = " +  nvsMemory + ", ");
        buf.append("cacheMemory = " +  cacheMemory + ", ");
        buf.append("processorMemory = " +  processorMemory + ", ");
        buf.append("isHostPrecheckEnabled = " +  isHostPrecheckEnabled + ", ");
        buf.append("smartTierMode = " +  smartTierMode + ", ");
        buf.append("smartTierMonitoringMode = " +  smartTierMonitoringMode + ", ");

        buf.append("ioPriorityManagementMode = " +    ioPriorityManagementMode + ", ");
        // The printed count comes from the stored field, while the list below walks the real array
        // length. The two may differ, for example a count of 2 printed with three states listed.
        buf.append("numEncryptionGroupsSupported = " +  this.numEncryptionGroupsSupported + ", ");
        // build string of encryption group states
        StringBuffer groups = new StringBuffer();        
        // A null or empty array prints as "{  }". For states 1, 0, 2 the output is "{ 1, 0, 2 }",
        // with the separator left off after the last element.
        if (encryptionGroupsStates != null) {
            for(int i=0; i<encryptionGroupsStates.length; i++) {
                groups.append(encryptionGroupsStates[i]);
                if (i != (encryptionGroupsStates.length - 1)) {
                    groups.append(", ");
                }
            }
        }
        buf.append("encryptionGroupsStates = { " + groups.toString() + " } ] ");
        return buf.toString();
    }

}
