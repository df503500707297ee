/*
 * Contract for a named lock that callers acquire with retrieveLock and release with releaseLock.
 */
package com.ibm.hsg.sra.ct.util;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface ILock  {
	
	/**
	 * retrieve lock
	 * 
	 * @return
	 * @throws IOException 
	 */
	public abstract boolean retrieveLock() throws IOException;
	
	/**
	 * release lock
	 */
	public abstract void releaseLock();

	/**
	 * Reports lock state without acquiring the lock.
	 */
	public abstract boolean isLocked() throws FileNotFoundException;
	
}
