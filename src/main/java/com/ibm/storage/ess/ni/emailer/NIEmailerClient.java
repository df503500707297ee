package com.ibm.storage.ess.ni.emailer;

import com.ibm.storage.ess.ni.agent.hmc.NIDomainServiceAgent;

/**
 * The console server's e-mailer client, one per server. It works with the domain service the
 * command agent sets once it has started.
 */
public class NIEmailerClient {

	/**
	 * Made when the class loads, so getInstance never returns null.
	 */
	private static final NIEmailerClient instance = new NIEmailerClient();

	/**
	 * Null until the command agent calls setDomainService.
	 */
	private NIDomainServiceAgent domainService;

	public static NIEmailerClient getInstance() {
		return instance;
	}

	public void setDomainService(NIDomainServiceAgent domainService) {
		this.domainService = domainService;
	}
}
