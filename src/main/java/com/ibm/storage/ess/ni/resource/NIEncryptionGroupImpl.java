package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * An encryption group of a storage image, with its state and what is configured in it.
 */
public class NIEncryptionGroupImpl extends NIResourceImpl implements NIEncryptionGroup {

	private static final long serialVersionUID = 1L;

	private final NIEncryptionGroupID id;

	private final String keyLabel;

	private String secondaryKeyLabel;

	private final int state;

	private final int drkState;

	/**
	 * The two counts are not constructor arguments. They stay 0 until their setters run, and only
	 * toString reads them.
	 */
	private int numberOfExtentPoolsConfigured;

	private int numberOfRanksConfigured;

	/**
	 * @param state 3 while the group is being deleted
	 * @param drkState the state of its data recovery key
	 */
	public NIEncryptionGroupImpl(NIEncryptionGroupID id, String keyLabel, String secondaryKeyLabel, int state, int drkState) {
		// state and drkState are kept as the raw numbers passed in.
		this.id = id;
		this.keyLabel = keyLabel;
		this.secondaryKeyLabel = secondaryKeyLabel;
		this.state = state;
		this.drkState = drkState;
	}

	public NIResourceID getID() {
		return id;
	}

	/**
	 * @return the number of the group
	 */
	public int getEncryptionGroupID() {
		// Throws NullPointerException when the group was built with a null id.
		return id.getID();
	}

	public String getKeyLabel() {
		return keyLabel;
	}

	public String getSecondaryKeyLabel() {
		return secondaryKeyLabel;
	}

	public void setSecondaryKeyLabel(String label) {
		// Records the change so a modify request sends the new secondary label.
		addChangedMethod("setSecondaryKeyLabel");
		this.secondaryKeyLabel = label;
	}

	public int getState() {
		return state;
	}

	public int getDRKState() {
		return drkState;
	}

	/**
	 * Unlike setSecondaryKeyLabel, these setters record no changed method, so a modify request
	 * does not carry the counts.
	 */
	public void setNumberOfExtentPoolsConfigured(int count) {
		this.numberOfExtentPoolsConfigured = count;
	}

	public void setNumberOfRanksConfigured(int count) {
		this.numberOfRanksConfigured = count;
	}

	public String toString() {
		return "NIEncryptionGroup: [id = " + id + ", keyLabel = " + keyLabel + ", secondaryKeyLabel = " + secondaryKeyLabel
				+ ", state = " + state + ", drkState = " + drkState + ", extentPools = " + numberOfExtentPoolsConfigured
				+ ", ranks = " + numberOfRanksConfigured + "]";
	}
}
