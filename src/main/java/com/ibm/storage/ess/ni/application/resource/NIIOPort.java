package com.ibm.storage.ess.ni.application.resource;

/**
 * An I/O port of a storage image.
 */
public interface NIIOPort extends NIResource {

	/**
	 * The index of the port's bit in a port mask.
	 */
	public int getPortMaskBitIndex();
}
