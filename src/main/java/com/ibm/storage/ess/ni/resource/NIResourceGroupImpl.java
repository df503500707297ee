package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISessionID;

/**
 * Serializable implementation of NIResourceGroup.
 */
public class NIResourceGroupImpl extends NIResourceImpl implements NIResourceGroup {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The id is held as NIResourceGroupID, but getID returns it through the wider NIResourceID
	 * type.
	 */
	private NIResourceGroupID id;
	private String label;
	private String username;
	private String copyServicesGRS;
	private String passthroughGRS;
	/**
	 * configState is not a constructor argument and starts at 0 until setConfigState is called.
	 * Unlike the other setters, setConfigState does not call addChangedMethod.
	 */
	private int configState;
	private boolean isLimitGMMasters;
	private NISessionID[] gmMastersAllowed;
	private boolean isLimitGMSessions;
	private NISessionID[] gmSessionsAllowed;
	
	/**
	 * Constructor.
	 */
	public NIResourceGroupImpl(NIResourceGroupID id,
	                           String label,
	                           String username,
	                           String copyServicesGRS,
	                           String passthroughGRS,
	                           boolean isLimitGMSessions,
	                           NISessionID[] gmSessionsAllowed,
	                           boolean isLimitGMMasters,
	                           NISessionID[] gmMastersAllowed) {
		this.id = id;
		this.label = label;
		this.username = username;
		this.copyServicesGRS = copyServicesGRS;
		this.passthroughGRS = passthroughGRS;
		this.isLimitGMSessions = isLimitGMSessions;
		// The arrays are stored by reference, so later changes made by the caller to its array
		// show through this object's getters.
		this.gmSessionsAllowed = gmSessionsAllowed;
		this.isLimitGMMasters = isLimitGMMasters;
		this.gmMastersAllowed = gmMastersAllowed;
	}
	
	/**
	 * Sets the configState value.
	 */
	public void setConfigState(int configState) {
		this.configState = configState;
	}
	
	/**
	 * Gets the configState value.
	 */
	public int getConfigState() {
		return configState;
	}
	
	/**
	 * Gets the copyServicesGRS value.
	 */
	public String getCopyServicesGlobalResourceScope() {
		return copyServicesGRS;
	}

	/**
	 * Gets the gmMastersAllowed value.
	 */
	public NISessionID[] getGMMasterSessionsAllowed() {
		return gmMastersAllowed;
	}

	/**
	 * Gets the gmSessionsAllowed value.
	 */
	public NISessionID[] getGMSessionsAllowed() {
		return gmSessionsAllowed;
	}

	/**
	 * Gets the id value.
	 */
	public NIResourceID getID() {
		return id;
	}

	/**
	 * Gets the label value.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Gets the passthroughGRS value.
	 */
	public String getPassthroughGlobalResourceScope() {
		return passthroughGRS;
	}

	/**
	 * Gets the username value.
	 */
	public String getUserName() {
		return username;
	}

	/**
	 * Gets the isLimitGMMasters value.
	 */
	public boolean isLimitGMMasterSessions() {
		return isLimitGMMasters;
	}

	/**
	 * Gets the isLimitGMSessions value.
	 */
	public boolean isLimitGMSessions() {
		return isLimitGMSessions;
	}

	/**
	 * Sets this NIResourceGroup's copyServicesGlobalResourceScope.
	 * 
	 * @param copyServicesGRS 
	 * The copyServicesGRS to set.
	 */
	public void setCopyServicesGlobalResourceScope(String copyServicesGRS) {
		// Each setter records its own method name through addChangedMethod before storing the
		// value, so the change is recorded even when the new value equals the old one.
		addChangedMethod("setCopyServicesGlobalResourceScope");
		this.copyServicesGRS = copyServicesGRS;
	}

	/**
	 * Sets this NIResourceGroup's GMMasterSessionsAllowed.
	 * 
	 * @param gmMastersAllowed 
	 * The gmMastersAllowed to set.
	 */
	public void setGMMasterSessionsAllowed(
	        NISessionID[] gmMastersAllowed) {
		addChangedMethod("setGMMasterSessionsAllowed");
		this.gmMastersAllowed = gmMastersAllowed;
	}

	/**
	 * Sets this NIResourceGroup's GMSessionsAllowed.
	 * 
	 * @param gmSessionsAllowed 
	 * The gmSessionsAllowed to set.
	 */
	public void setGMSessionsAllowed(
	        NISessionID[] gmSessionsAllowed) {
		addChangedMethod("setGMSessionsAllowed");
		this.gmSessionsAllowed = gmSessionsAllowed;
	}

	/**
	 * Sets this NIResourceGroup's label.
	 * 
	 * @param label 
	 * The label to set.
	 */
	public void setLabel(String label) {
		addChangedMethod("setLabel");
		this.label = label;
	}

	/**
	 * Sets this NIResourceGroup's isLimitGMMasters.
	 * 
	 * @param isLimitGMMasters 
	 * The isLimitGMMasters to set.
	 */
	public void setLimitGMMasterSessions(boolean isLimitGMMasters) {
		addChangedMethod("setLimitGMMasterSessions");
		this.isLimitGMMasters = isLimitGMMasters;
	}

	/**
	 * Sets this NIResourceGroup's isLimitGMSessions.
	 * 
	 * @param isLimitGMSessions 
	 * The isLimitGMSessions to set.
	 */
	public void setLimitGMSessions(boolean isLimitGMSessions) {
		addChangedMethod("setLimitGMSessions");
		this.isLimitGMSessions = isLimitGMSessions;
	}

	/**
	 * Sets this NIResourceGroup's passthroughGlobalResourceScope.
	 * 
	 * @param passthroughGRS 
	 * The passthroughGRS to set.
	 */
	public void setPassthroughGlobalResourceScope(String passthroughGRS) {
		addChangedMethod("setPassthroughGlobalResourceScope");
		this.passthroughGRS = passthroughGRS;
	}

	/**
	 * Sets this NIResourceGroup's username.
	 * 
	 * @param username 
	 * The username to set.
	 */
	public void setUserName(String username) {
		addChangedMethod("setUserName");
		this.username = username;
	}
	
	/**
	 * Returns a string representation of the referenced sessionID array.
	 */
	private String toString(NISessionID[] ids) {
		// Builds the form "(n1,n2,n3)" from each session number, with no comma after the last; for
		// example numbers 3 and 7 give "(3,7)". An empty array gives "()" and a null array gives
		// "(undefined)", so the two cases stay apart in output. A null element in the array throws
		// NullPointerException.
		StringBuffer buf = new StringBuffer("(");
		if(ids != null) {
			for(int i = 0; i < ids.length; i++) {
				buf.append(ids[i].getSessionNumber());
				// Adds a comma only between elements, so a one-element array gives "(5)".
				if(i < ids.length-1) {
					buf.append(",");
				}
			}
		}
		else {
			buf.append("undefined");
		}
		buf.append(")");
		return buf.toString();
	}
	
	/**
	 * Return a String object representing this NIResourceGroup's value.
	 */
	public String toString() {
		// The session arrays go through the private toString helper, so a null array prints as
		// "(undefined)" rather than "null".
		StringBuffer buf = new StringBuffer("NIResourceGroupImpl[ ");
		buf.append("id = "+id+", ");
		buf.append("label = "+label+", ");
		buf.append("username = "+username+", ");
		buf.append("copyServicesGRS = "+copyServicesGRS+", ");
		buf.append("passThroughGRS = "+passthroughGRS+", ");
		buf.append("isLimitGMSessions = "+isLimitGMSessions+", ");
		buf.append("gmSessionsAllowed = "+toString(gmSessionsAllowed)+", ");
		buf.append("isLimitGMMasterSessions = "+isLimitGMMasters+", ");
		buf.append("gmMastersAllowed = "+toString(gmMastersAllowed)+", ");
		buf.append("configState = "+configState+" ]");
		return buf.toString();
	}
}
