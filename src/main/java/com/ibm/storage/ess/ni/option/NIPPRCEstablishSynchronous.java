package com.ibm.storage.ess.ni.option;

/**
 * Establishes the pair in synchronous (Metro Mirror) mode.
 */
public final class NIPPRCEstablishSynchronous extends NIPPRCEstablish {

	private static final long serialVersionUID = 1L;

	public static final NIPPRCEstablishSynchronous Option = new NIPPRCEstablishSynchronous();

	/**
	 * Private, so only this class can construct it, once, for Option.
	 */
	private NIPPRCEstablishSynchronous() {
	}
}
