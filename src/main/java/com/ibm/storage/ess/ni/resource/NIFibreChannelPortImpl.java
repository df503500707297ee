/*
 * Models a Fibre Channel I/O port as a resource built on NIIOPortImpl, adding a worldwide port
 * name, destination ID, anonymous FICON and SCSI settings, a logical name and a fabric topology.
 * Each of the two main constructors fills a different subset of these fields, and the rest keep
 * Java defaults until a setter runs. Most setters pass their own method name to addChangedMethod
 * before storing the new value; setLogicalName and setAnonymousSCSIAccess do not. Equality rests
 * only on the resource ID returned by getID.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;
import com.ibm.storage.ess.ni.option.config.NIRequestedPortState;

public class NIFibreChannelPortImpl extends NIIOPortImpl 
                                implements NIFibreChannelPort
{
    private static final long  serialVersionUID = 1L;

    // Fields not in parent
    protected long    wwpn;
    /**
     * Set only by the first constructor and by setDestinationID; the second constructor leaves it
     * at 0.
     */
    protected int     destinationID;
    /**
     * Filled from the fcAnonMode_ argument of the second constructor and changed through
     * setAnonymousFICONPortGroup; the first constructor leaves it at 0.
     */
    protected int     anonymousFICONPortGroup;
    private boolean anonymousSCSIAccess;
    protected boolean anonymousFICONEnabled;
    protected NIVolumeGroupID anonymousFICONVolumeGroup;

    /**
     * No constructor sets this, so it stays null until setLogicalName is called.
     */
    protected String    logicalName;

    protected NIFabricTopology topology;

    /**
     * Passes the requested state object up to NIIOPortImpl; wwpn, topology and the anonymous FICON
     * port group are left at 0, null and 0.
     */
    public NIFibreChannelPortImpl(NIIOPortID  ID_,
                          String      location_,
                          int         numPorts_,
                          int         maxPorts_,
                          int         fcProtocol_,
                          NIRequestedPortState requestedState_,
                          int destinationID_,
                          NIVolumeGroupID anonymousFICONVolumeGroup_,
                          int portMaskBitIndex_)
    {
        super(ID_, location_,numPorts_,maxPorts_,fcProtocol_,requestedState_, portMaskBitIndex_);
        this.destinationID = destinationID_;
        this.anonymousFICONVolumeGroup = anonymousFICONVolumeGroup_;
    }   

    /**
     * Passes the port state as an int up to NIIOPortImpl; unlike the other constructor,
     * destinationID is left at 0 here.
     */
    public NIFibreChannelPortImpl( NIIOPortID  ID_,
        String      location_,
        int         numPorts_,
        int         maxPorts_,
        long              wwpn_,
        int               fcProtocol_,
        int               fcAnonMode_,
        NIVolumeGroupID   anonFICONVolID_,
        int               portState_,
        NIFabricTopology  fabricTopology_,
        int portMaskBitIndex_)
    {
            super(ID_, location_,numPorts_,maxPorts_,fcProtocol_,portState_,portMaskBitIndex_);
            this.wwpn = wwpn_;
        this.anonymousFICONPortGroup  = fcAnonMode_;
        this.anonymousFICONVolumeGroup = anonFICONVolID_;
        this.topology = fabricTopology_;
    }

    /**
     * Leaves every field declared here at its default and relies on the parent's no-argument
     * constructor.
     */
    public    NIFibreChannelPortImpl()
    {
    }
    
    /**
    * ----
    * NIFibreChannelPort interface implementations
    * ----
    */
    public NIResourceID getID()
    {
        // The id field is inherited and set by the parent constructor, so this returns the
        // NIIOPortID supplied at construction.
        return this.id;
    }

    public String getLocation()
    {
        return(this.location);
    }

    public long getWWPN()
    {
        return this.wwpn;
    }

    public void setWWPN(long newWWPN_)
    {
        addChangedMethod("setWWPN");
        this.wwpn = newWWPN_;
    }

    public int getDestinationID()
    {
        return this.destinationID;
    }

    public void setDestinationID(int newDestID_)
    {
        addChangedMethod("setDestinationID");
        this.destinationID = newDestID_;
    }

    /**
     * portMaskBitIndex is inherited and filled by the parent constructor from portMaskBitIndex_.
     */
    public int getPortMaskBitIndex()
    {
        return this.portMaskBitIndex;
    }

    public void setPortMaskBitIndex(int newMaskIndex_)
    {
        addChangedMethod("setPortMaskBitIndex");
        this.portMaskBitIndex = newMaskIndex_;
    }

    /**
     * Unlike most setters here, this does not call addChangedMethod, so a logical-name change is
     * not reported that way.
     */
    public void setLogicalName(String newLogicalName_)
    {
        this.logicalName = newLogicalName_;
    }

    public String getLogicalName()
    {
        return this.logicalName;
    }

    public NIFabricTopology getTopology()
    {
        return this.topology;
    }

    public void setTopology(NIFabricTopology newTopology_)
    {
        addChangedMethod("setTopology");
        this.topology = newTopology_;
    }

    //ANONYMOUS STUFF

    /**
     * <br>Description copied from interface:
     * <br> &nbsp;&nbsp; {@link com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort#isAnonymousSCSIAccess()}
     * @see com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort#isAnonymousSCSIAccess()
     */
    public boolean isAnonymousSCSIAccess()
    {
        return anonymousSCSIAccess;
    }

    /**
     * Like setLogicalName, this skips addChangedMethod.
     */
    public void setAnonymousSCSIAccess(boolean set)
    {
        anonymousSCSIAccess = set;
    }

    /**
     * <br>Description copied from interface:
     * <br> &nbsp;&nbsp; {@link com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort#isAnonymousFICONEnabled()}
     * @see com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort#isAnonymousFICONEnabled()
     */
    public boolean isAnonymousFICONEnabled()
    {
        return this.anonymousFICONEnabled;
    }

    public int getAnonymousFICONPortGroup()
    {
        return  this.anonymousFICONPortGroup;
    }

    public void setAnonymousFICONPortGroup(int set)
    {
        addChangedMethod("setAnonymousFICONPortGroup");
        
        this.anonymousFICONPortGroup = set;
    }

    public NIVolumeGroupID getAnonymousFICONVolumeGroup()
    {
        return this.anonymousFICONVolumeGroup;
    }

    public String toString()
    {
        // Starts with the parent's text, then appends this class's fields; logicalName and
        // anonymousSCSIAccess are not part of the output.
        StringBuffer buff = new StringBuffer("NIFibreChannelPort: [");

        buff.append( super.toString() ) ;

        buff.append (  "destinationID = " + destinationID + ", "                         ) ;
        buff.append (  "anonymousFICONVolumeGroup = " + anonymousFICONVolumeGroup +", " ) ;
        buff.append (  "topology = " + topology + ", "                                   ) ;
        // Long.toHexString prints the value as unsigned with no leading zeros, so a wwpn of 255
        // shows as 0xff and -1 as 0xffffffffffffffff.
        buff.append (  "wwpn = 0x" + Long.toHexString(wwpn) + ", " ) ;

        buff.append (  "portMaskBitIndex = " + portMaskBitIndex + ", "                           ) ;

        buff.append (  "anonymousFICONPortGroup = " + anonymousFICONPortGroup + "]"              ) ;

        return buff.toString();
    }    
    public boolean equals(Object object)
    {
        boolean retVal = false;

        // instanceof accepts any NIFibreChannelPort implementation, not only this class, and is
        // already false for null; two ports are equal exactly when their getID results are equal.
        if (object instanceof NIFibreChannelPort)
        {
            if (object != null)
            {
                retVal = getID().equals(((NIFibreChannelPort)object).getID() );
            }

        }

        return retVal;
    }
}
