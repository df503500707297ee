package com.ibm.storage.ess.ni.application.results;

/**
 * One batch of logins of known host ports.
 */
public interface NIQueryKnownWWPNResult extends NIResult {

	public NILoginDescriptor[] getLoginDescriptors();

	public int getCount();

	/**
	 * True once this batch is the last; keep querying while it is false.
	 */
	public boolean noMoreEnteries();
}
