package com.ibm.storage.ess.ni.agent.common.rmcutil;

import com.ibm.rsct.rmcjni.McSession;

/**
 * Runs commands on a storage server partition (LPAR) and fetches its files through the partition's
 * resource manager.
 */
public class NIMcApiAdapter {

	/** The folder of the partition that files are fetched from. */
	public static final String LPAR_LFT_DIRECTORY = "/var/adm/ras/mm/";
	/** The folder of this console that fetched files go to. */
	public static final String HMC_LFT_DIRECTORY = "/var/adm/mm/";

	/**
	 * Runs a command on the partition, its output going to the log file of that name in the
	 * partition's transfer folder.
	 *
	 * @return the command's exit code
	 */
	public static int runCommandOnLpar(String lparIP, String command, String logName) throws Exception {
		// Each call opens a new session. The log name is appended directly to the folder, so pass
		// a bare file name: "run.log" becomes "/var/adm/ras/mm/run.log".
		return new McSession(lparIP).runCommand(command, LPAR_LFT_DIRECTORY + logName);
	}

	/**
	 * Copies a file of the partition's transfer folder into this console's transfer folder.
	 */
	public static void getFileFromLPAR(String lparIP, String lparFileName, String localFileName) throws Exception {
		// Both names are bare file names joined to their transfer folders.
		new McSession(lparIP).copyFile(LPAR_LFT_DIRECTORY + lparFileName, HMC_LFT_DIRECTORY + localFileName);
	}
}
