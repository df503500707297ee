package com.ibm.storage.ess.ni.agent.hmc;

/**
 * The console's encryption key manager service, one of the service objects the console's command
 * agent offers to clients; the key servers are the domain service's.
 */
public class NIEKMServiceAgent {

	public NIEKMServiceAgent(NIDomainServiceAgent domainService) {
	}
}
