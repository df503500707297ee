package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.FormattedLogEntry;
import com.ibm.storage.ess.logging.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * This handler writes the formatted log entries to a file.  If the file size
 * is exceeded, the file is trimmed, or on some platforms renamed, archived
 * and replaced by a new file.
 */
public class NIFileHandler extends Handler {

	/**
	 * 3*1024*1024 = 3145728 bytes, used whenever the configured size is missing, negative or
	 * unparsable.
	 */
	private static final int DEFAULT_SIZE = 3*1024*1024;		// 3Mb
	private static final String TAG_UNIQUE = "%u";

	/**
	 * Every handler ever constructed is added here and never removed; the dump cleanup task reads
	 * the first entry to find the log directory.
	 */
	private static Vector handlers = new Vector();

	protected long maxFileSize = DEFAULT_SIZE;
	protected long fileSize;
	protected PrintStream out = null;
	protected boolean configured = false;
    protected String fullFileName = null;
    private String fileName = null;
	protected File outputFile = null;
	private String lockFile = null;
	private FileOutputStream fosLock = null;

	private static final boolean DELETE_BACKUP_FILE = true;

	private static final double TRIM_FACTOR = 0.1;
	private static final String OS_OPENVMS = "OPENVMS";
	private static final String OS_390 = "OS/390";
	private static final String OS_ZOS = "z/OS";
	private static final String SWAP_TRIM_PROPERTY = "SwapTrimming";

	private boolean swapTrimming = false;


    /**
     * Get a vector of all handlers
     */
    public static Vector getHandlers() {
        return handlers;
    }

	/**
	 * Constructor
	 */
	public NIFileHandler() {
		// Registration happens before any file is set, so getFilename on an early handler may
		// return null.
		handlers.add(this);
	}

	public void setFile(String file) {

        StringBuffer fileNameSb = new StringBuffer();

        /**
         * If property "com.ibm.storage.ess.ni.logging.LogDir" is set
         * then prepend the path to the fullFileName.  This overrides
         * whatever path was configured.
         */
        String logDir = System.getProperty("com.ibm.storage.ess.ni.logging.LogDir");
        if (logDir != null) {
            if (logDir.endsWith("\"")) {    // Quoted path
                // A quoted value drops its first two characters and the closing quote, then turns
                // each pair of backslashes into one slash.
                fileNameSb.append(logDir.substring(2,
                                                     logDir.length() - 1).replaceAll("\\\\\\\\","/"));
            }
            else {  // Unquoted path
                // Backslashes become forward slashes so that the later lastIndexOf("/") finds the
                // directory separator.
                fileNameSb.append(logDir.replaceAll("\\\\","/"));
            }

            if (!(fileNameSb.toString().endsWith("/"))) {
                fileNameSb.append("/");
            }
        }
        fileNameSb.append(file);

        fullFileName = fileNameSb.toString();

		// If required, set a unique file name.
		if (fullFileName.indexOf(TAG_UNIQUE) != -1) {
			int unique = getUniqueNumber(fullFileName);
			// The name is taken from fileNameSb, so fileName below still holds the %u tag while
			// fullFileName holds the number.
			fullFileName = fullFileName.replaceAll(TAG_UNIQUE, unique+"");
		}

        fileName = (fileNameSb.toString()).substring((fileNameSb.toString()).lastIndexOf("/")+1);
        // An empty name means the path ended in a slash; the full path is used as the display name
        // instead.
        if ("".equals(fileName)) {
            System.out.println("==> fileName = null string");
            fileName = new String(fullFileName);
        }
	}

	// Special mechanics to ensure that the specified file is unique
	// to this process.  If the file name has something like [%u]
	// in it, then the %u will be replaced by an int that ensures
	// file name uniqueness.
	private int getUniqueNumber(String baseFileName) {

		int number = 0;
		// Counts up from 0 until a lock file can be locked, so two processes sharing a base name
		// get different numbers.
		while (true) {

			lockFile = baseFileName.replaceAll(TAG_UNIQUE, number+"") + ".lck";
			File fileLock = new File(lockFile);

			if (!fileLock.exists()) {
				File parent = fileLock.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				try {
					fileLock.createNewFile();
				} catch (java.io.IOException ioe) {
					System.out.println("Unable to create lock file " + lockFile);
					// On any failure to create or lock, the current number is returned anyway,
					// even though it holds no lock.
					return number;
				}
			}

			// Attempt to lock a file with the current name.  If it works,
			// return the current to the user.  If not, try again.
			try {
				// The stream is kept open in fosLock because closing it would release the lock;
				// stop() closes it and deletes the lock file.
				fosLock = new FileOutputStream(lockFile);
				FileLock fl = fosLock.getChannel().tryLock();
				// A null result means another process already holds this number, so the stream is
				// closed and the next number is tried.
				if (fl != null) return number;
				else {
					// We were unable to acquire the lock so close the open
                    // file and free the resources associated with it.
					try {
						fosLock.close();
					} catch (IOException e) {
                        // do nothing
					} finally {
						fosLock = null;
					}
				}
			}
			catch (FileNotFoundException fnfe) {
				System.out.println("Unable to create output stream for file " + lockFile);
				return number;
			} catch (IOException e) {
                System.out.println("Unable to acquire file lock upon " + lockFile);
                return number;
            }

			number++;
		}
	}

	/**
	 * Trim the file to keep its size within the maximum limit set for this file.
	 */
	public void trim() {
		trim(false);
	}

	private void writeTime() {

		// Dump the date and time to the log file. Some
		// trimming algorithms spend a lot of time doing nothing but
		// synchronizing stuff so the timing information is useful.
		out.print("[" + Calendar.getInstance().getTime() + "]");
	}

	/**
	 * Trim the file to keep its size within the maximum limit set for this file.
	 * <p>
	 * The final size of the file is usually smaller than the maximum possible size.
     * The extra 10% helps prevent the log files from trimming too frequently and
	 * consuming too many resources.
	 * <p>
	 * The force parameter ensures that the trimming operation will be performed.
	 * It's unlikely that the user will need this since the normal trim method ensures
     * that the file size is valid before trimming occurs.
	 */
	public void trim(boolean force) {

		if (!configured) {
			configure();
		}

		// If required, perform trimming by swapping files.
		if (swapTrimming) {
			// Swap trimming renames and zips the whole file instead of copying the tail back into
			// it.
			trimOpenVMS(force);
		} else {
			// Precalculate the number of bytes to remove for later use.
			// The amount of data to remove is the amount that makes the file
			// too long plus some additional data so the file is completely trimmed.
			// This also ensures that the code does not try to trim the file each time
			// info is written to the log.

			synchronized (outputFile) {
				// Holding the lock on outputFile keeps output() from writing while the file is
				// rewritten in place.
				fileSize = outputFile.length();
				if (force || fileSize > maxFileSize) {
					writeTime();
					fileSize = outputFile.length();
					out.println("Trimming file " + fileName + ", size was " + fileSize + " bytes");
					// With a 3145728 byte limit and a 3200000 byte file, 3200000 - 3145728 +
					// 314572 = 368844 bytes are cut, leaving about 90% of the limit.
					long bytesToRemove = (long)(fileSize - maxFileSize + (TRIM_FACTOR * maxFileSize));

					String newFile = outputFile.getPath();
					String oldFile = outputFile.getPath();
					// Source and destination are the same path, so the tail is copied to the front
					// and the file is truncated after the last byte written.
					transfer(oldFile, newFile, bytesToRemove, true);
				}
				// The completion line is written even when no trim was needed.
				writeTime();
				fileSize = outputFile.length();
				out.println("Trimming file " + fileName + " completed, size reduced to " + fileSize + "bytes");
			}
		}
	}

	/**
	 * Trim the file by swapping it over with another one with the same name
	 * but a different extension.  This is used on platforms (e.g. OpenVMS)
	 * where this is a more reliable method.  It can be forced on other
	 * platforms by the existence of a system property.
	 */
	public void trimOpenVMS(boolean force) {

		fileSize = outputFile.length();
		if (force || fileSize > maxFileSize) {
			synchronized(outputFile) {
				// The stream is closed before the rename so that the file is no longer held open
				// when it is moved.
				out.close();

				//Make backup file
				String fileName = outputFile.getPath();
				File backupFile = new File(fileName + ".bk");
				// The rename result is not checked; the zip task runs on a separate thread and
				// deletes the .bk file afterwards.
				outputFile.renameTo(backupFile);
				(new NIZipFileTask(backupFile, DELETE_BACKUP_FILE)).start();

				//Create new file
				outputFile = new File(fileName);
				try {
					out = new PrintStream(new FileOutputStream(outputFile, true));
				} catch (IOException e) {
					// Try again
					configured = false;
				}
			}
		}

		fileSize = outputFile.length();
	}

	/**
	 * Ensure that this file handler has been properly configured.  It may not have been
	 * when it is first created.
	 */
	protected void configure() {
		// Without a file name the handler stays unconfigured, and outputFile stays null.
		if (fullFileName ==  null) return;

		// Check for OS specific information.  The mechanism will check for
		// swapping of files.
		String os = System.getProperty("os.name");
		if (os != null) {
			// OpenVMS is matched anywhere in the upper-cased name, while the z/OS names must match
			// as a prefix with exact case.
			if (os.toUpperCase().indexOf(OS_OPENVMS) != -1 || os.startsWith(OS_390) ||os.startsWith(OS_ZOS)) {
				swapTrimming = true;
			}
		}

		// Also allow users to specify if they would like to use the
		// swapping mechanism (regardless of the actual operating system).
		if (System.getProperty(SWAP_TRIM_PROPERTY) != null) {
			swapTrimming = true;
		}

		try {
			outputFile = new File(fullFileName).getAbsoluteFile();
			fileSize = outputFile.length();
			File parent = outputFile.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}

			// Append mode keeps any existing log content across restarts.
			out = new PrintStream(new FileOutputStream(fullFileName, true));
			configured = true;
		} catch (IOException e) {
			// Try again next time
			configured = false;
		}
	}

	/**
	 * Sets the max number of lines.  Ignored.
	 * @param   maxLines    Maximum lines in the file.  Ignored.
	 */
	public void setMaxlines(String maxLines) {
		// Do nothing.  It is legal to set this property but we can't action it.
	}

	/**
	 * Sets the max file size.
	 * @param   sizeInKbytes    Maximum size of the log file in Kbytes.
	 */
	public void setMaxsize(String sizeInKbytes) {
		try {
			int size = Integer.parseInt(sizeInKbytes);
			if (size < 0) {
				maxFileSize = DEFAULT_SIZE;
			} else {
				// The value is in kilobytes; 0 gives a zero limit, so every write triggers a trim.
				maxFileSize = size*1024L;
			}
		} catch (NumberFormatException nfe) {
			maxFileSize = DEFAULT_SIZE;
		}
	}

	/**
	 * Output a log message
	 * @param   entry the log to be output
	 */
	protected void output(FormattedLogEntry entry) {

		long size = 0L;

		if (!configured) {
			configure();
		}

		synchronized(outputFile) {
			try {
				// Only NIStringFormattedLogEntry is accepted; any other type throws, goes to the
				// catch and is never written.
				size = ((NIStringFormattedLogEntry)entry).getSize();

				// The running fileSize estimate is checked before writing, so a forced trim
				// happens before the limit would be crossed.
				if (fileSize + size > maxFileSize) {
					trim(true);
				}

				entry.writeEntry(out);

			} catch (Exception e) {
				// Something went wrong. Try to configure again.
				// We'll return regardless, since we can't really do
				// anything anyway.
				configure();
			} finally {
				// This runs even after a failure, so the size estimate grows by the entry size
				// whether or not it was written.
				fileSize += size;
			}
		}
	}

	/**
	 * Force the file to be closed.
	 */
	protected void stop() {
		if (out != null) {
			out.close();
		}

		if (fosLock == null) return;

		try {
			fosLock.close();
		} catch (IOException e) {
			System.out.println("Unable to close stream and free locks on " + lockFile);
		} finally {
			(new File(lockFile)).delete();
			fosLock = null;
		}
	}

	/**
     * gets the full file name of the logging file including path
     */
    public String getFilename() {
        return fullFileName;
    }

	/**
	 * Freeze the state of the file.  Create a new file with the name
	 * "filename".freeze and place the last <i>ratio</i> of the original
	 * file content into it.
	 */
	protected void freeze(double ratio) {

		if (ratio < 0.0 || ratio > 1.0) {
			return;
		}

		if (!configured) {
			return;
		}

		synchronized(outputFile) {
			String base = new StringBuffer().append(outputFile).append("").toString();
			String freeze = new StringBuffer().append(outputFile).append(".freeze").toString();
			// Skipping the first (1 - ratio) of the file keeps its last ratio part; 0.25 of a 1000
			// byte file skips 750 bytes.
			transfer(base, freeze, (long)(outputFile.length()*(1.0 - ratio)), false);
			(new NIZipFileTask(new File(freeze), DELETE_BACKUP_FILE)).start();
		}
	}

	/**
	 * Move some of the data from the source file to the destination file.
	 * @param   srcFileName	The name of the source file
	 * @param   dstFileName	The name of the destination file.  The old file
	 * 						is overwritten within reason.
	 * @param   extra		The number of bytes to skip into the current old
	 * 						buffer.
	 * @param   truncate	Truncate the new file to the last position written.
	 */
	private void transfer(String srcFileName, String dstFileName, long extra, boolean truncate) {

		RandomAccessFile old = null;
		RandomAccessFile newF = null;

		try {

			// Open the files for processing
			try {
				old = new RandomAccessFile(srcFileName, "r");
			} catch (FileNotFoundException e) {
				out.println("Error: file not found when trying to open " + srcFileName + " for reading");
				e.printStackTrace(out);
				return;
			}

			try {
				newF = new RandomAccessFile(dstFileName, "rw");
			} catch (FileNotFoundException e) {
				out.println("Error: file not found when trying to open " + dstFileName + " for writing");
				e.printStackTrace(out);
				return;
			}

			// Skip to the appropriate point in the old file.  Read the old data
			// from the appropriate location onwards in a buffer which is
			// subsequently written out to the new file.
			byte[] buffer = new byte[1024];
			int read = 0;

			try {
				// Seeking beyond the end is allowed; the read loop then copies nothing.
				old.seek(extra);

				while ((read = old.read(buffer)) > 0) {
					newF.write(buffer, 0, read);
				}
			} catch (IOException e) {
				out.println("Error: IO exception caught while transfering data");
				e.printStackTrace(out);
				return;
			}

			// Finally, truncate the destination file to the last position
			// written if necessary.
			if (truncate) {
				try {
					// Without truncation, the copy over the same file would leave the old bytes
					// past the new end in place.
					newF.setLength(newF.getFilePointer());
				} catch (IOException e) {
					out.println("Error: IO exception caught while resizing " + dstFileName);
					e.printStackTrace(out);
				}
			}
		} finally {
			// Ensure that the old and new files are closed properly
			if (old != null) {
				try {
					old.close();
				} catch (IOException e) {
					out.println("Error: IO exception caught while closing " + srcFileName);
					e.printStackTrace(out);
				}
				old = null;
			}
			if (newF != null) {
				try {
					newF.close();
				} catch (IOException e) {
					out.println("Error: IO exception caught while closing " + dstFileName);
					e.printStackTrace(out);
				}
				newF = null;
			}
		}
	}

	/**
	 * This will compress the file into a zip archive and, if requested, remove the old file.
	 */
	private class NIZipFileTask extends Thread {

		private File file;
		private boolean deleteOnComplete;

		public NIZipFileTask(File file, boolean deleteOnComplete) {
			this.file = file;
			this.deleteOnComplete = deleteOnComplete;
		}

		public void run() {

			JarOutputStream jos = null;
			FileInputStream fis = null;

			try {
				/* write this.file into a timestamped zip archive */
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
				// The timestamp suffix keeps successive archives of the same file from overwriting
				// each other.
				jos = new JarOutputStream(new FileOutputStream(this.file + ".zip." + df.format(new Date())));
				fis = new FileInputStream(this.file);
				byte[] buf = new byte[4096]; // the size here is subjective
				jos.putNextEntry(new ZipEntry(this.file.getName()));
				int len;
				while ((len = fis.read(buf)) > 0) {
					jos.write(buf, 0, len);
				}
				jos.closeEntry();

			} catch (IOException e) {
				out.println("IOException occurs, unable to zip backup log file.");
				return;
			} finally {
				// Attempt to close the stream.
				if (jos != null) {
					try {
						jos.close();
					} catch (IOException e) {
					}
				}

				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}

				// The delete runs in finally, so the source file is removed even when zipping
				// failed.
				if (this.deleteOnComplete) {
					this.file.delete();
				}
			}
		}
	}
}
