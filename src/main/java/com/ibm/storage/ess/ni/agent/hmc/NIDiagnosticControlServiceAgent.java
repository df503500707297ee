package com.ibm.storage.ess.ni.agent.hmc;

/**
 * The console's diagnostic control service, one of the service objects the console's command
 * agent offers to clients.
 */
public class NIDiagnosticControlServiceAgent {
}
