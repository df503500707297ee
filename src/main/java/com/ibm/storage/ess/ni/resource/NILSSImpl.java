/*
 * Holds the configuration of a logical subsystem: its ID, which bundles the ESS, LSS number and
 * SSID, plus device type, address group, configured device count, CKD base CU type, critical mode,
 * ELB settings, timeouts and a resource group. The SSID is carried inside the NILSSID, so changing
 * it builds a new ID from the current ESS and LSS number. Most setters pass their own name to
 * addChangedMethod; setID does not, and setCriticalModeEnabled does so only when the value
 * actually changes.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;

public class NILSSImpl extends NIResourceImpl implements NILSS
{
    private static final long serialVersionUID =    7722821279565032259l ;

    /**
     * getSSID, getLSSNumber, setSSID, setFbSSID and toString all read through this ID, so it must
     * be non-null before any of them runs; the no-argument constructor does not set it.
     */
    protected NILSSID lssId;
    protected NIAddressGroupID addrGroupID;
    protected NIDeviceType deviceType;

    protected int configuredDevices;
    protected NICKDBaseCUType cuBaseType;

    protected boolean criticalModeEnabled;  // configurable
    protected boolean elbEnabled;           // configurable
    protected int elbActiveTime;            // configurable 
    /**
     * Set to 0 by the full constructor and only read by toString in this class.
     */
    protected int configurationState;
    protected int ccTimeout;                // configurable
    protected int xrcTimeout;               // configurable
    
    // resource groups
     protected NIResourceGroupID resourceGroup;

    /**
     * Stores every argument as given and sets configurationState to 0.
     */
    public NILSSImpl(NILSSID      lssId_,
              NIDeviceType deviceType_,
              NIAddressGroupID addrGroupID_,
              int            configuredDevices_,
              NICKDBaseCUType  cuBaseType_,
              boolean          criticalModeEnabled_,
              boolean          elbEnabled_,
              int            elbActiveTime_,
              int              ccTimeout_,
              int              xrcTimeout_,
              NIResourceGroupID resourceGroup_)
    {
        this.lssId = lssId_;
        this.deviceType = deviceType_;
        this.addrGroupID = addrGroupID_;
        this.configuredDevices = configuredDevices_;
        this.cuBaseType = cuBaseType_;
        this.criticalModeEnabled = criticalModeEnabled_;
        this.elbEnabled          = elbEnabled_;
        this.elbActiveTime     = elbActiveTime_;
        this.ccTimeout = ccTimeout_;
        this.xrcTimeout = xrcTimeout_;
        this.configurationState = 0;
        this.resourceGroup = resourceGroup_;
    }

    /**
     * Leaves lssId null, so setID must be called before the SSID or LSS number accessors.
     */
    public NILSSImpl()
    {
    }

    // -----
    // NILSS calls
    // -----
    public NIResourceID getID()
    {
        return this.lssId;
    }

    public int getSSID()
    {
        return lssId.getSSID();
    }

    /**
     * Only a CKD device type rebuilds the ID here and records setSSID. Any other type, including a
     * null deviceType for which instanceof is false, goes to setFbSSID, which records setFbSSID
     * instead, so the recorded name shows which path was taken.
     */
    public void setSSID(int newSSID_) 
    {
        if (this.deviceType instanceof NIDeviceTypeCKD)
        {
            // Keeps the current ESS and LSS number and swaps in only the new SSID.
            this.lssId = new NILSSID(this.lssId.getESS(), this.lssId.getLSSNumber(), newSSID_);
            addChangedMethod("setSSID");
        }
        else
        {
            setFbSSID(newSSID_);
        }
    }

    public void setFbSSID(int newSSID_) 
    {
        this.lssId = new NILSSID(this.lssId.getESS(), this.lssId.getLSSNumber(), newSSID_);
        addChangedMethod("setFbSSID");
    }

    /**
    * ----
    * setters
    * ----
    */
    public void setCriticalModeEnabled(boolean set)
    {
        // only changedmethod if change
        if (this.criticalModeEnabled != set)
        {
            // Calling with true when the flag is already true records nothing, while switching
            // from false to true records the setter once.
            addChangedMethod("setCriticalModeEnabled");
        }
        this.criticalModeEnabled = set;
    }

    /**
     * Records on every call, even when the value is unchanged, unlike setCriticalModeEnabled.
     */
    public void setELBEnabled(boolean set)
    {
        addChangedMethod("setELBEnabled");
        this.elbEnabled = set;
    }

    public NIAddressGroupID getAddressGroupID()
    {
        return this.addrGroupID;
    }

    public NIDeviceType getDeviceType()
    {
        return this.deviceType;
    }

    public int getConfiguredDevices()
    {
        return this.configuredDevices;
    }

    public NICKDBaseCUType getCUBaseType()
    {
        return this.cuBaseType;
    }

    public void setCUBaseType(NICKDBaseCUType set)
    {
        addChangedMethod("setCUBaseType");
        this.cuBaseType = set;
    }

    /**
     * Replaces the whole ID, SSID included, without calling addChangedMethod.
     */
    public void setID(NILSSID lssID_)
    {
        this.lssId = lssID_;
    }

    public boolean isCriticalModeEnabled()
    {
        return criticalModeEnabled;
    }

    public boolean isELBEnabled()
    {
        return elbEnabled;
    }

    public int getLSSNumber()
    {
        // convenience
        return this.lssId.getLSSNumber();
    }

    public void setAddressGroupID(NIAddressGroupID newID_)
    {
        addChangedMethod("setAddressGroupID");
        this.addrGroupID = newID_;
    }

    public void setDeviceType(NIDeviceType newType_)
    {
        addChangedMethod("setDeviceType");
        this.deviceType = newType_;
    }

    public void setConfiguredDevices(int numDevices_)
    {
        addChangedMethod("setConfiguredDevices");
        this.configuredDevices = numDevices_;
    }

    public int getELBActiveTime()
    {
        return elbActiveTime;
    }

    public int getCCTimeout()
    {
        return ccTimeout;
    }

    public int getXRCTimeout()
    {
        return xrcTimeout;
    }

    public void setELBActiveTime(int newELBActiveTime_)
    {
        addChangedMethod("setELBActiveTime");
        this.elbActiveTime = newELBActiveTime_;
    }
    
    public void setCCTimeout(int newCCTimeout_)
    {
        addChangedMethod("setCCTimeout");
        this.ccTimeout = newCCTimeout_;
    }
    
    public void setXRCTimeout(int newXRCTimeout_)
    {
        addChangedMethod("setXRCTimeout");
        this.xrcTimeout = newXRCTimeout_;
    }
    
    /**
     * xrcTimeout is not included in the output, and the SSID is read from lssId rather than from a
     * separate field.
     */
    public String toString()
    {
        StringBuffer buff = new StringBuffer("NILSS: [");

        buff.append ( "id = "                 + lssId       + ", ") ;
        buff.append ( "deviceType = "         + deviceType     + ", ") ;
        buff.append ( "addrGroupID = "        + addrGroupID  + ", ") ;
        buff.append ( "configuredDevices = "  + configuredDevices + ", ") ;
        
        buff.append ( "cuBaseType = "         + cuBaseType      + ", ") ;
        buff.append ( "configurationState = " + configurationState + ", ") ;
        buff.append ( "criticalModeEnabled = "+ criticalModeEnabled + ", ") ;
        buff.append ( "elbActiveTime = "      + elbActiveTime + ", ") ;
        buff.append ( "elbEnabled = "         + elbEnabled    + ", ") ;
               
        buff.append ( "ssid = "               + lssId.getSSID() + ", ") ;
        buff.append ( "ccTimeout = "          + ccTimeout    + ", ") ;
        buff.append ( "resourceGroup = "      + resourceGroup   + " ]") ;
        return buff.toString();
    }
    
    // resource group setter/getters
    public NIResourceGroupID getResourceGroup() 
    { 
        return resourceGroup; 
    }

    public void setResourceGroup(NIResourceGroupID newResourceGroup_) 
    {
        addChangedMethod("setResourceGroup");
        this.resourceGroup = newResourceGroup_;
    }

}
