package com.ibm.storage.ess.ni.application.results;

/**
 * State of a PPRC pair.
 */
public interface NIPPRCState {

	/**
	 * Raw state code; isFullDuplex, isCopyPending and isSuspended give the named checks.
	 */
	public int getStateValue();

	public boolean isFullDuplex();

	public boolean isCopyPending();

	public boolean isSuspended();
}
