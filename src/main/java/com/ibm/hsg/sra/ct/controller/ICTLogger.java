/*
 * Callbacks through which a check reports messages at four levels, progress per script and per
 * relationship, the relationship total and the end of the run.
 */
package com.ibm.hsg.sra.ct.controller;

public interface ICTLogger {
	public void setRelationshipCount(int rcCount);
	public void doneRelationship();
	public void log(String msg);
	public void info(String msg);
	public void warn(String msg);
	public void error(String msg);
	public void doneScript();
	public void completed();
}
