package com.ibm.storage.ess.ni.application.resource;

import java.util.Calendar;

/**
 * An encryption key manager server the storage system reaches.
 */
public interface NIEKMServer extends NIResource {

	public String getIP();

	public int getPort();

	public int getCondition();

	public int getPathSummaryStatus();

	public Calendar getLastSuccessfulAccessDate();

	public int getPortStatus();
}
