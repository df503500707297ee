/*
 * Holds the command-line, modem and web UI access states for one HMC, identified by an integer
 * index rather than a resource ID. Each setter stores the new state and then passes its own name
 * to addChangedMethod.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

public class NIHMCAccessImpl extends NIResourceImpl implements NIHMCAccess 
{
    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction; no setter changes it.
     */
    protected int HMC;

    protected int cmdLineAccessState;
    protected int modemAccessState;
    protected int wuiAccessState;

    /**
     * Delegates with -1 for all three access states, so an object built this way reports -1 for
     * each until a setter runs.
     */
    public NIHMCAccessImpl(int HMCIndex_)
    {
        this(HMCIndex_,-1,-1,-1);
    }

    public NIHMCAccessImpl(int HMCIndex_,int clState_,int modemState_,int wuiState_)
    {
        this.HMC = HMCIndex_;
        this.cmdLineAccessState = clState_;
        this.modemAccessState   = modemState_;
        this.wuiAccessState     = wuiState_ ;
    }

    public int getHMC()
    {
        return this.HMC;
    }

    public int getCommandLineAccessState()
    {
        return this.cmdLineAccessState;
    }

    public int getModemAccessState()
    {
        return this.modemAccessState;
    }

    public int getWuiAccessState()
    {
        return this.wuiAccessState;
    }

    /**
     ---- setters ----
    */    
    public void setCommandLineAccessState(int state_)
    {
        this.cmdLineAccessState = state_;
        addChangedMethod("setCommandLineAccessState");
    }

    public void       setModemAccessState(int state_)
    {
        this.modemAccessState = state_;
        addChangedMethod("setModemAccessState");
    }

    public void       setWuiAccessState(int state_)
    {
        this.wuiAccessState = state_;
        addChangedMethod("setWuiAccessState");
    }

    /**
    ---- NIResource interface overrides ----
    */    
    public NIResourceID getID()
    {
        // Returns null instead of an ID; the HMC index from getHMC is what distinguishes
        // instances.
        return null;
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer("NIHMCAccess: [");

        buff.append (  "hmc = " + HMC + ", " ) ;

        buff.append (  "cmdLineAccessState = " + cmdLineAccessState + ", " ) ;
        buff.append (  "modemAccessState = " + modemAccessState + ", " ) ;
        buff.append (  "wuiAccessState = " + wuiAccessState + "]" ) ;

        return buff.toString();
    }

}
