package com.ibm.storage.ess.ni.messageRouter;

/**
 * Gives the process's one message router.
 */
public class NIMessageRouterFactory {

	/**
	 * Created when the class loads, so every caller shares one router.
	 */
	private static final NIMessageRouter ROUTER = new NIMessageRouter();

	public static NIMessageRouter getInstanceOf() {
		return ROUTER;
	}
}
