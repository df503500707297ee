package com.ibm.storage.ess.ni.eventManager.server;

import com.ibm.storage.ess.ni.agent.hmc.NIDomainServiceAgent;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;

/**
 * The console server's event server. It is offered to clients as one of the command agent's
 * services and works with the domain service the agent sets once it has started.
 */
public class NIEventServerImpl implements NIEventServer {

	/**
	 * Null until the command agent sets it after starting.
	 */
	private NIDomainServiceAgent domainService;

	public void setDomainService(NIDomainServiceAgent domainService) {
		this.domainService = domainService;
	}
}
