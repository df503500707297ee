package com.ibm.storage.ess.ni.application.resource;

/**
 * A fibre channel I/O port of a storage image.
 */
public interface NIFibreChannelPort extends NIResource {

	public String getLocation();

	public long getWWPN();

	/**
	 * Bit this port takes in an NIPortMask, which holds indexes 0 to 383.
	 */
	public int getPortMaskBitIndex();
}
