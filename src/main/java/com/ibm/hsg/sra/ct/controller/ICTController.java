/*
 * Combines a runnable check task with the ICTLogger callbacks and adds the script folder, a
 * troubleshooting switch and listener registration.
 */
package com.ibm.hsg.sra.ct.controller;

public interface ICTController extends Runnable, ICTLogger {
	public String getScriptFolder();

	public void setTroubleshooting(boolean troubleshooting);
	public void addLogEventListener(ICTLogger listener);
	public void removeLogEventListener(ICTLogger listener);
}
