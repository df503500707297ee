package com.ibm.storage.ess.ni.application.results;

/**
 * One batch of logins of host ports not yet defined.
 */
public interface NIQueryUnknownWWPNResult extends NIResult {

	public NILoginDescriptor[] getLoginDescriptors();

	public int getCount();

	/**
	 * True once this batch is the last; keep querying while it is false.
	 */
	public boolean noMoreEnteries();
}
