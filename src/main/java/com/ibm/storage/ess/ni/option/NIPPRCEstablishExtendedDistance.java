package com.ibm.storage.ess.ni.option;

/**
 * Establishes the pair in extended distance (Global Copy) mode.
 */
public final class NIPPRCEstablishExtendedDistance extends NIPPRCEstablish {

	private static final long serialVersionUID = 1L;

	/**
	 * Pass this constant. The private constructor lets code make no other instance.
	 */
	public static final NIPPRCEstablishExtendedDistance Option = new NIPPRCEstablishExtendedDistance();

	private NIPPRCEstablishExtendedDistance() {
	}
}
