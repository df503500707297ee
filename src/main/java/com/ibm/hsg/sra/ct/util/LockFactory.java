package com.ibm.hsg.sra.ct.util;

import com.ibm.hsg.sra.ct.ds.Constant;

/**
 * The tool is used to retrieve a resource lock,
 * which is usually constrained to an operation, which 
 * can be executed only by single process/thread throughout the file system.
 * You can retrieve lock with the following code:
 * 	<pre>
 * ILock lock = LockFactory.getLock("Cleanstaleflc");
 * try
 * {
 *   lock.retrieveLock();
 *   // do the work
 * }
 * finally
 * {
 *   lock.releaseLock();
 * }
 * </pre>
 */
public class LockFactory {

	
	public static ILock getLock(String lockId)
	{
		// Every lock ID shares the one SRA lock file, so distinct IDs separate operations within
		// that file.
		return FileLockImpl.get(Constant.SRA_LOCK_FILE, lockId);
	}
	
}
