package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIIPSecResult;

/**
 * Result class for all IPSec commands
 * 
 */
public class NIIPSecResultImpl extends NIResultImpl implements NIIPSecResult {

	/**
	 * This will be used during remote call
	 */
	private static final long serialVersionUID = 1L;

	

	private String resourceName;
	private int hmc;

	/**
	 * set the flag weather the call was success or not
	 * 
	 * @param wasSucessful
	 * @param errorCode
	 *            If the call failed for some reason
	 */
	public NIIPSecResultImpl(boolean wasSucessful, long errorCode) {
		// This constructor leaves hmc at 0 and resourceName null.
		super(wasSucessful, errorCode);
	}

	/**
	 * set the flag weather the call was success or not
	 * 
	 * @param errorCode
	 *            If the call failed for some reason
	 * @param hmc
	 *            hmc
	 */
	public NIIPSecResultImpl(boolean wasSucessful, long errorCode, int hmc) {
		super(wasSucessful, errorCode);
		this.hmc = hmc;
	}

	/**
	 * @param errorCode
	 *            If the call failed for some reason
	 * @param resourceName Resource name to which this message belongs
	 * @param hmc hmc
	 */
	public NIIPSecResultImpl(boolean wasSucessful, long errorCode, String resourceName, int hmc) {
		super(wasSucessful, errorCode);
		this.resourceName = resourceName;
		this.hmc = hmc;
	}

	/**
	 * See NIIPSecResult#getResourceName()
	 * 
	 */
	public String getResourceName() {
		return this.resourceName;
	}

	/**
	 * See NIIPSecResult#getHMC()
	 * 
	 */
	public int getHMC() {
		return this.hmc;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(super.toString());

		buf.append(": NIIPSecResultImpl[ ");

		// The label says connectionName, but the value printed is resourceName.
		buf.append("connectionName = ").append(this.resourceName).append(", "); 
		buf.append("HMC = ").append(this.hmc).append(" ] "); 

		return buf.toString();
	}
	

}
