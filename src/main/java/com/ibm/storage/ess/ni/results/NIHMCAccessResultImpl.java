package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIHMCAccessResult;

public class NIHMCAccessResultImpl extends NIResultImpl implements NIHMCAccessResult {

	/**
	 * This will be used during remote call
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Stays -1 only until the constructor sets it; the constructor always assigns the value it is
	 * given.
	 */
	private int hmc = -1;
	
	/**
	 * standard constructor
	 * 
	 * @param wasSuccessful
	 *            boolean
	 * @param errorCode
	 *            int
	 * @param hmc
	 *            hmc to which the result belong
	 */
	public NIHMCAccessResultImpl(boolean wasSuccessful, int errorCode, int hmc) {
		super(wasSuccessful, errorCode);
		this.hmc = hmc;
	}
	
	/**
	 * See {@link NIHMCAccessResult#getHMC()}
	 * 
	 */
	public int getHMC() {
		return hmc;
	}

	/**
	 * add the wasSuccesful,errorCode & HMC
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		sb.append(super.toString());
		sb.append("; hmc = ").append(hmc);
		return sb.toString();
	}
	
	

}
