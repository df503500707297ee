/*
 * Keeps per-device replication state flags in a sorted in-memory map and mirrors them to the
 * shared status file named by Constant.SRA_STATUS_FILE, one line per device key. A single
 * instance, built and loaded by getInstance, serves all callers. Each change rereads the whole
 * file under an exclusive file lock, edits the map, rewrites the file through the same channel,
 * then releases the lock and closes the channel, so updates made by another process in between are
 * kept. Query methods read only the in-memory map, which is as fresh as the last read or change.
 * Map access is guarded by statusLock, and reads and changes of the file also hold the shared
 * Constant.SRA_STATUS_FILE_LOCK monitor.
 */
package com.ibm.hsg.sra.ct.svc;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class RemoteCopyStatus {
	/**
	 * Keys come from formatDeviceString; each value lists that device's entries in insertion
	 * order, each a bare status name or status@value. Removal drops a key once its list is empty,
	 * so a stored list is never empty, which the writer relies on.
	 */
	private Map<String, Vector<String>> mapStatus = new TreeMap<String, Vector<String>>();
	private IBMLogger log = null;
	private static RemoteCopyStatus remoteCopyStatus = null;
	
	private static final String STATUS_FAILOVER = "FAILOVER";
	public static final String STATUS_TEST_FAILOVER = "TESTFAILOVER";
	private static final String STATUS_SYNC = "SYNC";                    //sync time status
	private static final String STATUS_PREPARE_FAILOVER = "PREPAREFAILOVER";
	public static final String STATUS_CREATE_VOLUME = "CREATEVOLUME";
	
	public static final String TAG_CONSISTENCY_GROUP = "CG;";
	/**
	 * A file line looks like key=STATE STATE@value, for example DS1|42|CG;=FAILOVER@u1 CYCLING,
	 * and SEP_SUBVALUE splits a value further, as in TESTFAILOVER@fc7;u1. Names and values must
	 * therefore hold no space, and a value read back from the file keeps only the text before any
	 * further @.
	 */
	public static final String SEP_VALUE = "@";
	public static final String SEP_SUBVALUE = ";";
	public static final String SEP_STATE = " ";

	public static final int TYPE_RELATIONSHIP = 0;
	public static final int TYPE_CONSISTENCY_GROUP = 1;
	/**
	 * Indexed by the TYPE_ constants and used only in log text.
	 */
	public static final String TypeNames[] = {"Device", "Consistency Group"};
	
	
	public static final String STATUS_CYCLING_MODE = "CYCLING";

	private static final String fileEncoding = "UTF-8";
	private Object statusLock = new Object();
	
	private RemoteCopyStatus() {
		log = new IBMLogger("Status");
	}
	
	/**
	 * Creates the instance on the first call, fills the map from the file and logs whether any
	 * state was found; later calls return the same object without rereading.
	 */
	public static RemoteCopyStatus getInstance() {
		if (remoteCopyStatus == null){
			remoteCopyStatus = new RemoteCopyStatus();
			remoteCopyStatus.readStatus();
			remoteCopyStatus.printStatus();
		}
		return remoteCopyStatus;
	}
	
	/**
	 * The caller must already hold the file lock on channel. Each map entry is written as key=
	 * followed by its entries joined with single spaces, replacing the whole file content.
	 */
	private synchronized void saveStatusWithoutLock(FileChannel channel) {
		PrintWriter pw = null;
		Iterator<Map.Entry<String, Vector<String>>> s;
		try {
			log.printDebug("Saving status file ...", "info", "saveStatusWithoutLock");
				// Truncating to zero also moves the channel position back to 0 when a preceding
				// read left it at the end, so writing starts at the file start.
				channel.truncate(0);
				pw = new PrintWriter(Channels.newWriter(channel, fileEncoding));
				synchronized(statusLock) {
					for (s = mapStatus.entrySet().iterator(); s.hasNext(); ) {
						Map.Entry<String, Vector<String>> mesvs = s.next();
						Vector<String> vstatus = mesvs.getValue();
						pw.print(mesvs.getKey() + "=");
						int i;
						// Prints every entry but the last with a trailing space; the last goes
						// through println with no separator. With one entry, i stays 0 and only
						// println runs.
						for (i = 0; i < vstatus.size() - 1; i++)
							pw.print(vstatus.get(i) + SEP_STATE);
						pw.println(vstatus.get(i));
					}
				}
				// The PrintWriter buffers, so without this flush nothing may reach the channel
				// before releaseStatusFileAccess closes it.
				pw.flush();
				log.printDebug("Saving status file complete", "info");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the current map under an exclusive file lock without rereading the file first.
	 */
	private synchronized void saveStatus() {
		FileLock fileLock = null;
		try {
			log.printDebug("Writing Status File :[" + Constant.SRA_STATUS_FILE + "]", "Info", "saveStatus");
			FileChannel channel = acquireStatusFileAccess();
			fileLock = channel.lock();
			saveStatusWithoutLock(channel);
			// Releasing here and then nulling the local means the finally block, which also runs
			// on this success path, gets null and does nothing; after an exception the finally
			// block releases the lock instead.
			releaseStatusFileAccess(fileLock);
			fileLock = null;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			releaseStatusFileAccess(fileLock);
		}
	}
	
	/**
	 * Replaces the map with the file content; the caller holds the file lock. Entries go through
	 * setStatusWithoutLock, so a status name repeated under one key keeps a single entry, its
	 * value replaced by any later non-null value.
	 */
	private void readStatusWithoutLock(Reader reader) throws Exception {
		synchronized(statusLock) {
			mapStatus.clear();
			String line;
			String[] ss, sv;
			BufferedReader br = new BufferedReader(reader);
		    while ((line = br.readLine()) != null) {
		    	// Lines starting with # and blank lines are skipped; any other line needs text
		    	// after =, or ss[1] is out of range and the read stops with an exception.
		    	if (line.startsWith("#") || line.trim().equals("")) continue;
		    	ss = line.split("=");
		    	String[] states = ss[1].split(SEP_STATE);
				for (int i = 0; i < states.length; i++) {
					sv = states[i].split(SEP_VALUE);
					if (sv.length > 1)
						setStatusWithoutLock(ss[0], sv[0], sv[1]);
					else
						setStatusWithoutLock(ss[0], sv[0], null);
				}
		    }
		}
	}
	
	public synchronized void readStatus() {
		// The JVM-wide monitor keeps threads of this process from locking the file at the same
		// time, which FileChannel.lock rejects within one JVM with OverlappingFileLockException;
		// the file lock itself holds off other processes.
		synchronized (Constant.SRA_STATUS_FILE_LOCK) {
			FileLock fileLock = null;
			try {
				log.printDebug("Reading Status File :[" + Constant.SRA_STATUS_FILE + "]", "Info", "readStatus");
				FileChannel channel = acquireStatusFileAccess();
				fileLock = channel.lock();
				readStatusWithoutLock(Channels.newReader(channel, fileEncoding));
				releaseStatusFileAccess(fileLock);
				fileLock = null;
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				releaseStatusFileAccess(fileLock);
			}
		}
	}

	/**
	 * Answers from memory only, comparing the entry name before any @ without regard to case, so
	 * FAILOVER matches failover@u1.
	 */
	private boolean isTheStatus(String arrayId, String deviceId, int type, String status) {
		synchronized(statusLock) {
			Vector<String> vStatus = mapStatus.get(formatDeviceString(arrayId, deviceId, type));
			for (int i = 0; vStatus != null && i < vStatus.size(); i++) {
				String[] sv = vStatus.get(i).split(SEP_VALUE);
				if (sv[0].equalsIgnoreCase(status))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Rereads the file, removes the first entry whose name matches status, drops the key if no
	 * entries remain and saves, all under one file lock. Returns true only when an entry was
	 * removed; a missing entry leaves the file untouched, and it or any exception gives false.
	 */
	private synchronized boolean removeStatus(String arrayId, String deviceId, int type, String status) {
		synchronized (Constant.SRA_STATUS_FILE_LOCK) {
			FileLock fileLock = null;
			try {
				log.printDebug("Removing " + TypeNames[type] + " [" + arrayId + "] [" + deviceId + "] state " + status + " ...", "info", "removeStatus");
				FileChannel channel = acquireStatusFileAccess();
				fileLock = channel.lock();
				readStatusWithoutLock(Channels.newReader(channel, fileEncoding));
				synchronized(statusLock) {
					String devStr = formatDeviceString(arrayId, deviceId, type);
					Vector<String> vStatus = mapStatus.get(devStr);
					for (int i = 0; vStatus != null && i < vStatus.size(); i++) {
						String vstatus = vStatus.get(i);
						String[] sv = vstatus.split(SEP_VALUE);
						if (sv[0].equalsIgnoreCase(status)) {
							vStatus.remove(i);
							if (vStatus.isEmpty())
								mapStatus.remove(devStr);
							saveStatusWithoutLock(channel);
							log.printDebug("Remove Status: [" + devStr + "]: [" + vstatus + "] complete", "Info", "removeStatus");
							// Returning here skips the explicit release, so fileLock is still set
							// and the finally block releases the lock and closes the channel.
							return true;
						}
					}
				}
				releaseStatusFileAccess(fileLock);
				fileLock = null;
				log.printDebug("State: [" + arrayId + "] [" + deviceId + "] ["+ status + "] not exists.", "Info", "removeStatus");
			}catch (Exception e) {
				e.printStackTrace();		
			}finally {
				releaseStatusFileAccess(fileLock);
			}
			log.printDebug("Remove " + TypeNames[type] + " [" + arrayId + "] [" + deviceId + "] state " + status + " complete", "info");
			return false;
		}
	}
	

	/**
	 * Builds the device key and returns whatever the key-based overload returns.
	 */
	private boolean setStatus(String arrayId, String deviceId, int type, String status, String value) {
		boolean ret;
		log.printDebug("Set " + TypeNames[type] + " [" + arrayId + "] [" + deviceId + "] state " + status + " ...", "info");
		ret = setStatus(formatDeviceString(arrayId, deviceId, type), status, value);
		log.printDebug("Set " + TypeNames[type] + " [" + arrayId + "] [" + deviceId + "] state " + status + " complete", "info");
		return ret;
	}
	
	/**
	 * Adds or updates one entry in memory only and returns whether the status name was already
	 * present. Example: with [FAILOVER@u1], setting FAILOVER with value u2 gives [FAILOVER@u2] and
	 * true, while setting SYNC with null appends SYNC and returns false.
	 */
	private boolean setStatusWithoutLock(String devStr, String status, String value) {
		boolean ret = false;
		synchronized(statusLock) {
			Vector<String> vStatus = mapStatus.get(devStr);
			boolean found = false;
			String[] sv;
			for (int i = 0; vStatus != null && i < vStatus.size(); i++) {
				sv = vStatus.get(i).split(SEP_VALUE);
				if (sv[0].equalsIgnoreCase(status)) {
					found = true;
					// A found entry given a null value is left as it is, keeping any value it
					// held.
					if (value != null) vStatus.set(i, status + SEP_VALUE + value);
					break;
				}
			}	
			if (!found) {
				if (vStatus == null) {
					vStatus = new Vector<String>();
					mapStatus.put(devStr, vStatus);
				}	
				if (value != null)
					vStatus.add(status + SEP_VALUE + value);
				else
					vStatus.add(status);
			}	
			ret = found;			
		}
		return ret;
	}
	
	/**
	 * Reload, change and save happen under one file lock, so a change another process made since
	 * the last read is kept rather than overwritten. Returns false on every path.
	 */
	private synchronized boolean setStatus(String devStr, String status, String value) {
		synchronized (Constant.SRA_STATUS_FILE_LOCK) {
			FileLock fileLock = null;
			try {
				FileChannel channel = acquireStatusFileAccess();
				fileLock = channel.lock();
				readStatusWithoutLock(Channels.newReader(channel, fileEncoding));
				if (value != null)
					log.printDebug("Set [" + devStr + "] status: [" + status + SEP_VALUE + value + "]", "verbose");
				else
					log.printDebug("Set [" + devStr + "] status: [" + status + "]", "verbose");
				setStatusWithoutLock(devStr, status, value);
				saveStatusWithoutLock(channel);
				releaseStatusFileAccess(fileLock);
				fileLock = null;
			}catch (Exception e) {
				e.printStackTrace();			
			}finally {
				releaseStatusFileAccess(fileLock);
			}		
			return false;		
		}
	}

	
	/**
	 * Returns the text after the first @ of the matching entry, or null when that entry has no
	 * value or the device has no such status. Example: TESTFAILOVER@fc7;u1 gives fc7;u1.
	 */
	private String getStatusValue(String arrayId, String deviceId, int type, String status) {
		String[] sv;
		String devStr = formatDeviceString(arrayId, deviceId, type);
		synchronized(statusLock) {
			Vector<String> vStatus = mapStatus.get(devStr);
			for (int i = 0; vStatus != null && i < vStatus.size(); i++) {
				sv = vStatus.get(i).split(SEP_VALUE);
				if (sv[0].equalsIgnoreCase(status)) {
					if (sv.length > 1) {
						int idx = vStatus.get(i).indexOf(SEP_VALUE) + 1;
						return vStatus.get(i).substring(idx);
					}	
					else
						return null;
				}
			}
		}
		
		return null;		
	}
	

	public void setDeviceFailovered(String arrayId, String deviceId, int type) {
		setStatus(arrayId, deviceId, type, STATUS_FAILOVER, null);
	}
	
	public void setPrepareFailovered(String arrayId, String deviceId, int type) {
		setStatus(arrayId, deviceId, type, STATUS_PREPARE_FAILOVER, null);
	}
	
	public void setTestFailovered(String arrayId, String rcDeviceId, String fcDeviceId, String uuid, int type, String status) {
		// Stores fcDeviceId;uuid under the given status name; getTestFailoverUuid and
		// getTestFailoverFCDeviceId split it back apart.
		setStatus(arrayId, rcDeviceId, type, status, fcDeviceId + SEP_SUBVALUE + uuid);
	}
	
	public void setFailovered(String arrayId, String deviceId, String uuid, int type) {
		setStatus(arrayId, deviceId, type, STATUS_FAILOVER, uuid);
		// Besides the map entry, creates an empty marker file named arrayId+deviceId+_fo.d
		// relative to the working directory; isFailovered treats the marker alone as failover and
		// removeFailovered deletes it.
		File f = new File(arrayId + deviceId + "_fo.d");
		if (!f.exists())
			try { f.createNewFile(); } catch (Exception e){ e.printStackTrace(); }
	}
	
	public boolean isPrepareFailovered(String arrayId, String deviceId, int type) {
		return isTheStatus(arrayId, deviceId, type, STATUS_PREPARE_FAILOVER);
	}

	public void removePrepareFailovered(String arrayId, String deviceId, int type) {
		removeStatus(arrayId, deviceId, type, STATUS_PREPARE_FAILOVER);
	}

	
	public void setCyclingMode(String arrayId, String deviceId, int type) {
		setStatus(arrayId, deviceId, type, STATUS_CYCLING_MODE, null);
	}
	

	public boolean isFailovered(String arrayId, String deviceId, int type) {
		//an existing _fo.d marker file also counts as failed over
		if (isTheStatus(arrayId, deviceId, type, STATUS_FAILOVER) || 
				(new File(arrayId + deviceId + "_fo.d")).exists())
			return true;
		return false;
	}
	
	public String getFailoverUuid(String arrayId, String deviceId, int type) {
		return getStatusValue(arrayId, deviceId, type, STATUS_FAILOVER);
	}

	public String getTestFailoverUuid(String arrayId, String rcDeviceId, int type) {
		// Takes the TESTFAILOVER value, falling back to CREATEVOLUME, and returns the part after
		// the first ;, so fc7;u1 gives u1. One of the two must be set with a value holding ;,
		// otherwise the split on null or index 1 throws.
		String data = getStatusValue(arrayId, rcDeviceId, type, STATUS_TEST_FAILOVER);
		String[] darray = null;
		if (data == null){
			data =  getStatusValue(arrayId, rcDeviceId, type, STATUS_CREATE_VOLUME);
		}
		darray = data.split(SEP_SUBVALUE);
		return darray[1];
	}

	public String getTestFailoverFCDeviceId(String arrayId, String rcDeviceId, int type) {
		// Same lookup as getTestFailoverUuid but returns the part before ;, so fc7;u1 gives fc7.
		String data = getStatusValue(arrayId, rcDeviceId, type, STATUS_TEST_FAILOVER);
		String[] darray = null;
		if (data == null){
			data =  getStatusValue(arrayId, rcDeviceId, type, STATUS_CREATE_VOLUME);
		}
		darray = data.split(SEP_SUBVALUE);
		return darray[0];
	}

	
	public void removeFailovered(String arrayId, String deviceId, int type) {
		removeStatus(arrayId, deviceId, type, STATUS_FAILOVER);
		File f = new File(arrayId + deviceId + "_fo.d");
		if (f.exists()) f.delete();
	}
	
	public boolean isTestFailovered(String arrayId, String deviceId, int type) {
		return isTheStatus(arrayId, deviceId, type, STATUS_TEST_FAILOVER);	
	}
	
	public boolean isCreateVolume(String arrayId, String deviceId, int type){
		return isTheStatus(arrayId, deviceId, type, STATUS_CREATE_VOLUME);
	}
	
	public void removeTestFailovered(String arrayId, String deviceId, int type) {
		// Drops both test statuses, each under its own file lock, then deletes the
		// arrayId+deviceId+.d file in the working directory if present.
		removeStatus(arrayId, deviceId, type, STATUS_TEST_FAILOVER);
		removeStatus(arrayId, deviceId, type, STATUS_CREATE_VOLUME);
		File f = new File(arrayId + deviceId + ".d");
		if (f.exists()) f.delete();	
	}
	
	public boolean isCyclingMode(String arrayId, String deviceId, int type) {
		return isTheStatus(arrayId, deviceId, type, STATUS_CYCLING_MODE);
	}
	
	public void setSynchronizing(String arrayId, String deviceId, int type, String time) {
		setStatus(arrayId, deviceId, type, STATUS_SYNC, time);
	}

	public void removeCyclingMode(String arrayId, String deviceId, int type) {
		removeStatus(arrayId, deviceId, type, STATUS_CYCLING_MODE);
	}

	public boolean isSynchronizing(String arrayId, String deviceId, int type) {
		return isTheStatus(arrayId, deviceId, type, STATUS_SYNC);	
	}
	
	public boolean removeSynchronizing(String arrayId, String deviceId, int type) {
		return removeStatus(arrayId, deviceId, type, STATUS_SYNC);
	}

	public String getDeviceSyncTime(String arrayId, String deviceId, int type) {
		return getStatusValue(arrayId, deviceId, type, STATUS_SYNC);
	}
	
	private String formatDeviceString(String arrayId, String deviceId, int type) {
		// Example: array DS1 and device 42 give DS1|42 for a relationship and DS1|42|CG; for a
		// consistency group; any type other than TYPE_CONSISTENCY_GROUP gets the relationship
		// form.
		String devstr = arrayId + "|" + deviceId;
		if (type == TYPE_CONSISTENCY_GROUP)
			devstr += "|" + TAG_CONSISTENCY_GROUP;
		return devstr;
	}
	
	private File createStatusFileIfNotExists() throws Exception {
		File file = new File(Constant.SRA_STATUS_FILE);
		if (!file.exists()) file.createNewFile();
		return file;
	}

	/**
	 * Opens a new channel on every call; releaseStatusFileAccess closes it together with the
	 * lock.
	 */
	private synchronized FileChannel acquireStatusFileAccess() throws Exception {
		File file = createStatusFileIfNotExists();
		FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
		return channel;
	}
	
	/**
	 * Releases the lock and closes its channel; null is ignored, so callers can pass a lock they
	 * already handed back.
	 */
	private synchronized void releaseStatusFileAccess(FileLock fileLock) {
		try {
			if (fileLock != null) {
				fileLock.release();
				fileLock.channel().close();
			}
			fileLock = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports only whether the map is empty, not its entries.
	 */
	public void printStatus() {
		if (mapStatus.isEmpty()) {
			log.printDebug("No replication status information recorded.", "Info");
		}
		else {
			log.printDebug("There's replication status information recorded: ", "Info");
		}
	}
	
}
