package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Calendar;

/**
 * EKM server implementation of the EKM server attributes
 * 
 */
public class NIEKMServerImpl extends NIResourceImpl implements NIEKMServer {

	/**
	 * String represnting the method name for setting a the valie for the
	 * condition
	 */
	public static final String SET_CONDITION = "setCondition";

	/**
	 * String representting the method name for setting the path summary status
	 * value
	 */
	public static final String SET_PATH_SUMMARY_STATUS = "setPathSummaryStatus";

	/**
	 * String representting the method name for setting the last access time
	 * stamp of the EKM server
	 */
	public static final String SET_LAST_SUCCESSFUL_ACCESS = "setLastSuccessfulAccessDate";

	/**
	 * String representting the method name for setting the the ip address of
	 * the EKM server
	 */
	public static final String SET_IP = "setIP";

	/**
	 * String representting the method name for setting the port number of the
	 * EKM server
	 */
	public static final String SET_PORT = "setPort";

	/**
	 * The fields are plain values with no validation. Setters record their method name through
	 * addChangedMethod before assigning, so changes can be tracked.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * IP address of the EKM server
	 */
	private String ip;

	private int port;

	private int condition;

	/**
	 * Unique Id of the EKM server
	 */
	private NIEKMServerID ekmId;

	private int pathSummaryStatus;

	private int portStatus;

	private Calendar lastAccess;

	/**
	 * 
	 * @param ekmId
	 * @param ip
	 * @param port
	 * @param condition
	 * @param portStatus
	 * @param pathSummaryStatus
	 * @param lastAccess
	 */
	public NIEKMServerImpl(final NIEKMServerID ekmId, final String ip,
			final int port, final int condition, final int portStatus,
			final int pathSummaryStatus, final Calendar lastAccess) {

		// The Calendar is stored as given and returned as is by the getter, so a caller that later
		// changes it also changes this object.
		this.ip = ip;
		this.port = port;
		this.condition = condition;
		this.ekmId = ekmId;
		this.portStatus = portStatus;
		this.pathSummaryStatus = pathSummaryStatus;
		this.lastAccess = lastAccess;

	}

	/**
	 * 
	 * @see com.ibm.storage.ess.ni.application.resource.NIEKMServer#getIP()
	 */
	public String getIP() {

		return this.ip;
	}

	/**
	 * 
	 * @see com.ibm.storage.ess.ni.application.resource.NIEKMServer#getPort()
	 */
	public int getPort() {

		return this.port;
	}

	/**
	 * 
	 * @see com.ibm.storage.ess.ni.application.resource.NIEKMServer#getID()
	 */
	public NIResourceID getID() {

		return this.ekmId;
	}

	/**
	 * 
	 * @see com.ibm.storage.ess.ni.application.resource.NIEKMServer#getCondition()
	 */
	public int getCondition() {

		return this.condition;
	}

	/**
	 * 
	 * @see com.ibm.storage.ess.ni.application.resource.NIEKMServer#getPathSummaryStatus()
	 */
	public int getPathSummaryStatus() {

		return this.pathSummaryStatus;
	}

	/**
	 * 
	 * @see com.ibm.storage.ess.ni.application.resource.NIEKMServer#getLastSuccessfulAccessDate()
	 */
	public Calendar getLastSuccessfulAccessDate() {

		return this.lastAccess;
	}
	
	/**
	 * Set method to indicate the last successful access to the EKM server
	 * 
	 *@param lastAccess
	 *         Last successful access date
	 */
	public void setLastSuccessfulAccessDate(final Calendar lastAccess) {

		// The name recorded is the SET_* constant, so these constants must stay equal to the
		// setter method names.
		addChangedMethod(NIEKMServerImpl.SET_LAST_SUCCESSFUL_ACCESS);	
		this.lastAccess = lastAccess;
		
	}
	
	/**
	 * 
	 * @see com.ibm.storage.ess.ni.application.resource.NIEKMServer#getPortStatus()
	 */
	public int getPortStatus() {

		return this.portStatus;
	}
	
	/**
	 * Set method to set the IP address of the EKM server
	 * 
	 * @param ip
	 *            IP address of the EKM server
	 */

	public void setIP(final String ip) {

		addChangedMethod(NIEKMServerImpl.SET_IP);
		this.ip = ip;
		
	}
	
	/**
	 * Set method to set the port status
	 * 
	 * @param portStatus
	 *            Port status
	 */
	public void setPortStatus(final int portStatus) {

	      // Unlike the other setters, this one records no changed method, so a port status change
	      // is not tracked.
	      this.portStatus = portStatus;
	}
	
	/**
	 * Set method to set the port
	 * 
	 * @param port
	 *           Port of the server
	 */
	public void setPort(final int port) {

		 addChangedMethod(NIEKMServerImpl.SET_PORT);
		this.port = port;
		
	}
	
	/**
	 * Set method to set the condition
	 * 
	 * @param condition
	 * 
	 */
	public void setCondition(final int condition) {

		addChangedMethod(NIEKMServerImpl.SET_CONDITION);	
		this.condition = condition;
		
	}
	
	/**
	 * Set method to set the value for the path summary status
	 * 
	 * @param pathSummaryStatus
	 * 
	 */
	public void setPathSummaryStatus(final int pathSummaryStatus) {

		addChangedMethod(NIEKMServerImpl.SET_PATH_SUMMARY_STATUS);
		this.pathSummaryStatus = pathSummaryStatus;
		
	}

	
	/**
	 * Generate human friendly String describing the NIEKMServerImpl.
	 * 
	 * @return human friendly string describing the NIEKMServerImpl
	 */
    public String toString() {
        // Null fields print as "null". lastAccess is printed through Calendar.toString().
        StringBuffer buff = new StringBuffer("NIEKMServerImpl[ ");

        buff.append("ID = " + ekmId + ", ");
        buff.append("ServerIP = " + ip + ", ");
        buff.append("ServerPort = " + port + ", ");
        buff.append("Condition = " + condition + ", ");
        buff.append("PathSummaryState = " + pathSummaryStatus + ", ");
        buff.append("PortStatus = " + portStatus + ", ");
        buff.append("LastAccess = " + lastAccess + "] ");
        
        return buff.toString();
    }
	
}
