package com.ibm.storage.ess.ni.agent.hmc;

/**
 * The console's persistent data service, one of the service objects the console's command agent
 * offers to clients.
 */
public class NIPersistentDataServiceAgent {
}
