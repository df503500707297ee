package com.ibm.storage.ess.ni.usagelog;

/**
 * Names the usage log of the command-line client (client type DSCLI).
 * NIESSNIServiceAgent.logUsage writes their usage records to its logger.
 */
public class NIDSCLIUsageLogs {
}
