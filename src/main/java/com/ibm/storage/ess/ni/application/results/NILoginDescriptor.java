package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIHostPortID;

/**
 * A host port login seen by the storage image.
 */
public interface NILoginDescriptor {

	/**
	 * @return the WWPN of the host port logged in
	 */
	public long getWWPN();

	/**
	 * @return the I/O port of the storage image it logged in through
	 */
	public NIHostPortID getIOPort();
}
