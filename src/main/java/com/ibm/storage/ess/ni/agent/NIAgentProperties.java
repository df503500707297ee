package com.ibm.storage.ess.ni.agent;

/**
 * What kind of agent this process is, from the system properties its host sets at start:
 * <code>com.ibm.storage.ess.ni.agent.AgentType</code> (a number) and
 * <code>com.ibm.storage.ess.ni.agent.Platform</code>, the machine the agent runs on:
 * <code>2107MC</code> (a management console of a 2107), <code>2107CEC</code> (a storage server of a
 * 2107) or another name ending in <code>MC</code> for other management consoles.
 */
public class NIAgentProperties {

	/**
	 * Empty when the property is unset, so none of the platform checks below hold.
	 */
	private static String getPlatform() {
		return System.getProperty("com.ibm.storage.ess.ni.agent.Platform", "");
	}

	public static int getAgentType() {
		// Falls back to 0 when the property is unset or does not parse as a decimal number.
		return Integer.getInteger("com.ibm.storage.ess.ni.agent.AgentType", 0).intValue();
	}

	public static boolean isMC() {
		// True for "2107MC" as well, so this also holds on a 2107 console.
		return getPlatform().endsWith("MC");
	}

	public static boolean is2107MC() {
		return getPlatform().equals("2107MC");
	}

	public static boolean is2107CEC() {
		return getPlatform().equals("2107CEC");
	}
}
