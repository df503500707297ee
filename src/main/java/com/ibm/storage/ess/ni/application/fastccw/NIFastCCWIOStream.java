package com.ibm.storage.ess.ni.application.fastccw;

import com.ibm.storage.ess.ni.exception.NIIOException;

/**
 * A stream of data blocks to and from the fast CCW service of a storage system.
 */
public interface NIFastCCWIOStream {

	public void close();

	/**
	 * The server reads blocks while this is true and stops serving once it turns false.
	 */
	public boolean isConnected();

	/**
	 * The next block from the storage system, waiting until one arrives.
	 */
	public byte[] read() throws NIIOException, InterruptedException;

	/**
	 * Each answered stream is written back as one whole block.
	 */
	public void write(byte[] data) throws NIIOException;
}
