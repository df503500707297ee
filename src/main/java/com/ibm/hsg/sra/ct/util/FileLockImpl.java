package com.ibm.hsg.sra.ct.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * ILock over an exclusive lock on the whole lock file, so one holder at a time across processes
 * and, within a process, across instances. retrieveLock never blocks: it returns false while
 * another process or another instance holds the file.
 */
public class FileLockImpl implements ILock {
	private final String fileName;
	private RandomAccessFile file;
	private FileLock lock;

	private FileLockImpl(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns a new, not yet retrieved lock on fileName. lockId only names the caller's operation:
	 * all ids contend for the same whole-file lock.
	 */
	public static ILock get(String fileName, String lockId) {
		// Each call returns a new instance, so two calls in one process still contend for the
		// file.
		return new FileLockImpl(fileName);
	}

	/**
	 * Creates the lock file if needed. Returns true if this instance holds the lock afterwards.
	 */
	public synchronized boolean retrieveLock() throws IOException {
		// An instance that already holds the lock does not open the file a second time.
		if (isLocked())
			return true;
		// Creates the file if it is missing; "rw" is required because an exclusive lock needs a
		// writable channel.
		file = new RandomAccessFile(fileName, "rw");
		FileChannel channel = file.getChannel();
		try {
			// Returns null when another process holds the file.
			lock = channel.tryLock();
		} catch (OverlappingFileLockException e) {
			// held by another instance in this process
			lock = null;
		}
		if (lock == null) {
			// Closing on failure leaves no open handle behind, and isLocked stays false.
			file.close();
			file = null;
			return false;
		}
		return true;
	}

	/**
	 * Safe to call when the lock was never retrieved.
	 */
	public synchronized void releaseLock() {
		try {
			if (lock != null)
				lock.release();
			if (file != null)
				file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared even when release or close throws, so a later retrieveLock starts afresh.
		lock = null;
		file = null;
	}

	/**
	 * Whether this instance holds the lock.
	 */
	public synchronized boolean isLocked() throws FileNotFoundException {
		// isValid turns false once the lock is released or its channel is closed.
		return lock != null && lock.isValid();
	}
}
