package com.ibm.storage.ess.ni.usagelog;

/**
 * Names the usage log of the graphical client (client type DSGUI).
 * NIESSNIServiceAgent.logUsage writes their usage records to its logger.
 */
public class NIDSGUIUsageLogs {
}
