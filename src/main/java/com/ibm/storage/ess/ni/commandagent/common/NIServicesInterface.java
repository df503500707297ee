package com.ibm.storage.ess.ni.commandagent.common;

/**
 * The service objects a command agent runs commands on, by the service name commands carry.
 */
public interface NIServicesInterface {

	/**
	 * @return the service object, or null when the agent has no such service
	 */
	public Object getService(String serviceName);
}
