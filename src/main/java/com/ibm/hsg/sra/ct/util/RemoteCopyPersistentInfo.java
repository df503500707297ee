/*
 * Keeps replication bookkeeping in one text file, one "key=value value ..." line per key, mirrored
 * in an in-memory sorted map. Keys come in three forms: a bare array id listing its remote copies
 * as "src:tgt@type[@session]"; "ARRAY:SRCLSS:TGTLSS:HOSTPORT" listing port pairs; and
 * "<id>:VOLUMESTATUS" holding one "STATUS@info" value. In a status key the id is a device id, a
 * suffixed device id, or a whole remote copy value for TPCR records. Every write takes the static
 * monitor and an OS file lock, re-reads the whole file into the map, changes the map, truncates
 * and rewrites the file, then releases the lock and closes the channel. Getters read only the map,
 * so they see the file as of the last read or write done through this instance.
 */
package com.ibm.hsg.sra.ct.util;

import com.ibm.hsg.sra.ct.ds.Constant;
import com.ibm.hsg.sra.ct.ds.Logger;
import com.ibm.hsg.sra.ct.ds.Lun;
import com.ibm.hsg.sra.ct.ds.RemoteCopy;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class RemoteCopyPersistentInfo {
	
	/**
	 * Only name() of each constant is stored, as the first "@"-separated part of a status value,
	 * and every check compares it ignoring case, so renaming a constant stops existing file
	 * records from matching.
	 */
	public enum VolumeStatus {
		FAILED_OVER_START, 					// start to run failover, used to record failover session id
		FAILED_OVER, 						// volume failed over
		TEST_FAILED_OVER_VOL_CREATED,		// test fo flc created. used to record created flash copy target name
		TEST_FAILED_OVER,					// volume test failed over
		PREPARE_REVERSED, 					// volume prepare reverse
		REVERSED,							// volume reversed 
		DISCOVERD, 							// hold to existing TC remote copies: volume discovered
		GM_FLC_TARGET,						// RTC gmflc target UUID@device ID
		TEST_FLC_CREATED_TARGET				// record device ID of flash copy target created in RTC run test failover
	}
	
	/**
	 * TreeMap keeps keys sorted, so the file is always rewritten in key order. A value vector
	 * with no elements is not written to the file.
	 */
	private Map<String,Vector<String>> mapRemoteCopyInfo = new TreeMap<String,Vector<String>>();
	private Logger log = null;
	/**
	 * Shared instance created on the first getInstance call.
	 */
	private static RemoteCopyPersistentInfo remoteCopyStatus = null;
	

	// for tpcr
	public static final String TAG_HOST_PORTS = "HOSTPORT";
	/**
	 * A status key is the upper-cased id followed by ":" and this tag; the TPCR getters find such
	 * keys by searching for this tag, then cut it and the ":" before it off.
	 */
	public static final String TAG_VOLUME_STATUS = "VOLUMESTATUS";

	// file separator is used to separate properties, for example used in
	// key=value pairs
	public static final String FILE_SEP_VALUE = " ";
	/**
	 * Reading splits each line on every "=", keeping part [0] as the key and part [1] as the
	 * values, so neither keys nor values may contain it.
	 */
	public static final String FILE_SEP_KEY_VALUE = "=";

	// special separator is used to separate multiple sub part in one value of
	// RemoteCopy class, e.g. xxx-xx:xxx-xx@1@1234
	public static final String RC_SEP_PROPERTY = "@";
	/**
	 * Separates source and target device ids in a remote copy value, e.g. "A-1:B-2"; the TPCR
	 * getters also use a ":" left in a status key's id to tell remote copy records from plain
	 * device ids.
	 */
	public static final String RC_SEP_SOURCE_TARGET = ":";
	
	
	/**
	 * Every host-port and status key contains this separator, which is how getMGMInfo tells them
	 * apart from bare array-id keys.
	 */
	public static final String MAP_KEY_SEP = ":";
	/**
	 * Port pairs are stored as "p1:p2"; getHostPortPairs swaps the two sides when it falls back to
	 * the reverse LSS direction.
	 */
	public static final String SEP_PPRC_PORT_PAIR = ":";
	
	/**
	 * Appended to a device id so the GM flash copy target record gets its own status key, e.g.
	 * "A-1GMFLC:VOLUMESTATUS", and does not overwrite the status of the device itself.
	 */
	public static final String GM_FLC_KEY_SUFFIX = "GMFLC";
	/**
	 * Same purpose as GM_FLC_KEY_SUFFIX, for the target created during test failover;
	 * removeVolumeTestFailovered removes both suffixed keys together with the plain one.
	 */
	public static final String TEST_FLC_CREATED_TARGET_KEY_SUFFIX = "TEST_FLC_CREATED_TARGET";
	
	
	/**
	 * Used for both the reader and the writer wrapped around the file channel, so reads and
	 * rewrites use the same charset.
	 */
	private static final String fileEncoding = "UTF-8";

	/**
	 * Guards mapRemoteCopyInfo within this instance; writers take it inside rcInfoFileLock,
	 * getters take it alone, and no path takes rcInfoFileLock while holding it.
	 */
	private Object remoteCopyInfoLock = new Object();

	/**
	 * Held while the file is locked. Every instance locks the same file, and a second lock on it
	 * in one process throws, so this is shared by all instances.
	 */
	private static final Object rcInfoFileLock = new Object();

	/**
	 * Loads the file at once, so a new instance starts with the current contents; a missing file
	 * is created empty on this first access.
	 */
	public RemoteCopyPersistentInfo() {
		log = new Logger("RemoteCopyPersistentInfo");
		readRemoteCopyInfo();
		printRemoteCopyInfo();
	}

	/**
	 * The first call builds the instance, which reads and logs the file, and then reads and logs
	 * it a second time; later calls return the same object without touching the file.
	 */
	public static RemoteCopyPersistentInfo getInstance() {
		if (remoteCopyStatus == null) {
			remoteCopyStatus = new RemoteCopyPersistentInfo();
			remoteCopyStatus.readRemoteCopyInfo();
			remoteCopyStatus.printRemoteCopyInfo();
		}
		return remoteCopyStatus;
	}

	public void setVolumeFailovered() {

	}

	/**
	 * Reloads the map from the file under the OS lock without writing. On any failure the stack
	 * trace is printed and the map keeps only what was parsed before the failure, since reading
	 * starts by clearing it.
	 */
	public void readRemoteCopyInfo() {
		synchronized (rcInfoFileLock) {

			FileLock fileLock = null;
			try {
				FileChannel channel = acquireRCInfoFileAccess();
				// Exclusive lock on the whole file; it blocks while another process holds one.
				fileLock = channel.lock();
				readRCInfoWithoutLock(Channels.newReader(channel,fileEncoding));

				// On success the lock is released here and fileLock set to null, so the release in
				// finally does nothing; if an exception was thrown, finally still releases the
				// lock and closes the channel.
				releaseRemoteCopyInfoFileAccess(fileLock);
				fileLock = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				releaseRemoteCopyInfoFileAccess(fileLock);
			}
		}
	}

	/**
	 * Builds a new map from array id to freshly parsed RemoteCopy objects. Changing the returned
	 * vectors does not touch stored state, which is why setRemoteCopy can remove entries while it
	 * loops over them.
	 */
	public Map<String,Vector<RemoteCopy>> getMGMInfo() {
		Map<String,Vector<RemoteCopy>> mgmInfo = new TreeMap<String,Vector<RemoteCopy>>();
		
		synchronized (remoteCopyInfoLock) {
			for (Map.Entry<String, Vector<String>> mgmRemoteCopy : mapRemoteCopyInfo.entrySet()) {
				if(mgmRemoteCopy.getKey().indexOf(MAP_KEY_SEP) == -1) {
					Vector<String> vecRCFileValues = mgmRemoteCopy.getValue();
					Vector<RemoteCopy> vecRemoteCopies = new Vector<RemoteCopy>();
					for (int i = 0; i < vecRCFileValues.size(); i++) {
						vecRemoteCopies.add(convertRCFileValueToRemoteCopy(vecRCFileValues.get(i)));
					}
					mgmInfo.put(mgmRemoteCopy.getKey(), vecRemoteCopies);
				}
			}
			return mgmInfo;
		}
	}

	/**
	 * Removes one remote copy value from the entry keyed by its source array id, matching the
	 * exact string convertRemoteCopyToFileValue builds, so the copy type and session must match
	 * the stored text as well. The key lookup is case-sensitive. The file is rewritten only when
	 * something was removed; a null argument returns before any file access.
	 */
	public void removeMGMInfo(RemoteCopy remoteCopy) {
		synchronized (rcInfoFileLock) {
			if (remoteCopy == null) {
				return;
			}
			FileLock fileLock = null;

			try {
				FileChannel channel = acquireRCInfoFileAccess();
				fileLock = channel.lock();
				// Re-reading under the lock makes the removal apply to the file's current contents
				// rather than to an older copy in memory.
				readRCInfoWithoutLock(Channels.newReader(channel,fileEncoding));

				synchronized (remoteCopyInfoLock) {
					String arrayId = remoteCopy.getSourceLun().getArrayId();
					Vector<String> vecRemoteCopyFileValues = mapRemoteCopyInfo.get(arrayId);
					String inputRCFileValue = convertRemoteCopyToFileValue(remoteCopy);
					if ((vecRemoteCopyFileValues != null) && vecRemoteCopyFileValues.contains(inputRCFileValue)) {
						vecRemoteCopyFileValues.remove(inputRCFileValue);
						// No remote copy left for this array, remove the array's entry.
						if (vecRemoteCopyFileValues.isEmpty()) {
							// Dropping the empty vector keeps the map in line with what the next
							// save writes.
							mapRemoteCopyInfo.remove(arrayId);
						}

						saveRemoteCopyInfoWithoutLock(channel);
						log.printInfo("Remove RemoteCopy: " + "[" + remoteCopy + "]" + " complete");
					} else {
						log.printInfo("RemoteCopy: " + "[" + remoteCopy + "]" + " not exists.");

					}
				}
				releaseRemoteCopyInfoFileAccess(fileLock);
				fileLock = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				releaseRemoteCopyInfoFileAccess(fileLock);
			}

		}
	}

	/**
	 * Drops the whole entry for exactly this key, case included, with all its remote copies;
	 * host-port and status keys for the array stay. An id for which StringUtil.isEmpty is true
	 * returns before any file access, and the last log line is written whether or not anything was
	 * removed.
	 */
	public void removeAllMGMInfo(String strArrayId) {
		synchronized (rcInfoFileLock) {
			if (StringUtil.isEmpty(strArrayId)) {
				return;
			}
			FileLock fileLock = null;

			try {
				log.printInfo("Removing MGM info:" + strArrayId);
				FileChannel channel = acquireRCInfoFileAccess();
				fileLock = channel.lock();
				readRCInfoWithoutLock(Channels.newReader(channel,fileEncoding));

				synchronized (remoteCopyInfoLock) {
					Vector<String> vecRemoteCopyFileValues = mapRemoteCopyInfo.get(strArrayId);
					if (vecRemoteCopyFileValues != null) {
						mapRemoteCopyInfo.remove(strArrayId);
						saveRemoteCopyInfoWithoutLock(channel);
						log.printInfo("Remove MGM info: " + "[" + strArrayId + "]" + " complete");
					} else {
						log.printInfo("MGM info: " + "[" + strArrayId + "]" + " not exists.");

					}
				}
				releaseRemoteCopyInfoFileAccess(fileLock);
				fileLock = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				releaseRemoteCopyInfoFileAccess(fileLock);
			}
			log.printInfo("Remove MGM info:" + strArrayId + " complete");
		}
	}

	/**
	 * Records a remote copy under its source array id after removing recorded copies on the same
	 * array that share its source LUN or its target LUN, as decided by Lun.equals. A value already
	 * stored under that key is not added a second time.
	 */
	public void setRemoteCopy(RemoteCopy remoteCopy) {
		synchronized (rcInfoFileLock) {
			if (remoteCopy == null) {
				return;
			}
			log.printVerbose("Set remote copy: " + "[" + remoteCopy + "]");
		
			// Conflicts are found and removed before this method opens the file, because each
			// removeMGMInfo call takes and releases its own file lock; the monitor is re-entrant,
			// so calling it while holding rcInfoFileLock is allowed.
			Map<String,Vector<RemoteCopy>> rcInfo = getMGMInfo(); 
			for(Map.Entry<String,Vector<RemoteCopy>> mgmRemoteCopy : rcInfo.entrySet()) {

				// Array ids are compared ignoring case here, while removeMGMInfo then looks up the
				// entry by the exact array id of the removed copy.
				if(remoteCopy.getSourceLun().getArrayId().equalsIgnoreCase(mgmRemoteCopy.getKey())) {
					Vector<RemoteCopy> vecRemoteCopies = mgmRemoteCopy.getValue();
					for(RemoteCopy rc:vecRemoteCopies) {
						if(rc.getSourceLun().equals(remoteCopy.getSourceLun())) {
							// remove same source
							log.printInfo("Remove conflicted mgm remote copy:"+rc);
							// removeMGMInfo changes only the map, not the snapshot vector being
							// looped, so the loop keeps its place.
							removeMGMInfo(rc);
						} else if(rc.getTargetLun().equals(remoteCopy.getTargetLun())) {
							// remove same target
							log.printInfo("Remove conflicted mgm remote copy:"+rc);
							removeMGMInfo(rc);
						}
					}
				}

			}
		
		
			FileLock fileLock = null;

			try {
				FileChannel channel = acquireRCInfoFileAccess();
				fileLock = channel.lock();
				// This read picks up the file as the removals left it, so the new value is merged
				// into current contents.
				readRCInfoWithoutLock(Channels.newReader(channel,fileEncoding));

				String strRemoteCopyFileValue = convertRemoteCopyToFileValue(remoteCopy);
				setMGMInfoWithoutLock(remoteCopy.getSourceLun().getArrayId(), strRemoteCopyFileValue);

				saveRemoteCopyInfoWithoutLock(channel);
				releaseRemoteCopyInfoFileAccess(fileLock);
				fileLock = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				releaseRemoteCopyInfoFileAccess(fileLock);
			}

		}
	}

	// tpcr methods
	public void setTPCRRemoteCopy(RemoteCopy remoteCopy) {
		// Any recorded TPCR copy with the same target device id but a different session or source
		// is removed. If no record with the same session and source exists, the copy is stored
		// with status DISCOVERD. An existing exact record keeps its current status, for example
		// FAILED_OVER, instead of being reset.
		if (remoteCopy == null) {
			return;
		}

		List<RemoteCopy> tpcrRemoteCopies = getTPCRRemoteCopiesByTargetDeviceId(remoteCopy.getTargetLun().getDevId());

		if (!tpcrRemoteCopies.isEmpty()) {
			boolean isExactTPCRRemoteCopyFound = false;
			for (RemoteCopy tpcrRemoteCopy : tpcrRemoteCopies) {
				// Sessions are compared as ints, LUNs through Lun.equals.
				if ((remoteCopy.getSession() == tpcrRemoteCopy.getSession())
						&& (remoteCopy.getSourceLun().equals(tpcrRemoteCopy.getSourceLun()))) {

					// case 1: found same source volume, same session id
					isExactTPCRRemoteCopyFound = true;
				} else {
					// otherwise, only one remote copy relationship exist for a
					// target lun
					// case 2 : found remote copy connected to same target
					// volume but in different session, delete old one
					// case 3 : found same target lun but with different source
					// volumes, delete old one
					removeTPCRRemoteCopy(tpcrRemoteCopy);
				}
			}
			// case 4: no same remote copy found, just save new one
			if (!isExactTPCRRemoteCopyFound) {
				setTPCRRemoteCopyStatus(remoteCopy, VolumeStatus.DISCOVERD);
			}
		} else {
			// new remote copy, just save new one
			setTPCRRemoteCopyStatus(remoteCopy, VolumeStatus.DISCOVERD);
		}
	}
	
	/**
	 * A TPCR copy exists only as a status key built from its file value, so removing that key
	 * removes the whole record.
	 */
	public void removeTPCRRemoteCopy(RemoteCopy remoteCopy) {
		if (remoteCopy == null) {
			return;
		}
		// remove tpcr volume status of the remote copy
		String strTPCRRemoteCopyKeyValue = convertRemoteCopyToFileValue(remoteCopy);
		removeVolumeStatus(strTPCRRemoteCopyKeyValue);
		
	}
	
	/**
	 * Each matching record is removed by its own locked rewrite; the list is a separate vector, so
	 * the map may change while it is looped.
	 */
	public void removeTPCRSession(String arrayId, int intSession, boolean isByPeer, List<String> vecSubArrayIds) {
		List<RemoteCopy> tpcrRemoteCopies = getAllTPCRRemoteCopies(arrayId, intSession, isByPeer, vecSubArrayIds);
		if (!tpcrRemoteCopies.isEmpty()) {
			for (RemoteCopy remoteCopy : tpcrRemoteCopies) {
				removeTPCRRemoteCopy(remoteCopy);
			}
		}
	}

	public void setTPCRRemoteCopyStatus(RemoteCopy remoteCopy, VolumeStatus volumeStatus) {
		if (remoteCopy == null) {
			return;
		}
		// save tpcr volume status for the remote copy
		String strTPCRRemoteCopyKeyValue = convertRemoteCopyToFileValue(remoteCopy);
		setVolumeStatus(Integer.toString(remoteCopy.getSession()), strTPCRRemoteCopyKeyValue, volumeStatus);
	}

	/**
	 * Applies one status to every recorded TPCR copy of the session on the given array or
	 * sub-arrays, with one file rewrite per copy.
	 */
	public void setTPCRSessionStatus(String arrayId, int intSession, VolumeStatus volumeStatus, boolean isByPeer, List<String> vecSubArrayIds) {
		List<RemoteCopy> tpcrRemoteCopies = getAllTPCRRemoteCopies(arrayId, intSession, isByPeer, vecSubArrayIds);
		if (!tpcrRemoteCopies.isEmpty()) {
			for (RemoteCopy remoteCopy : tpcrRemoteCopies) {
				setTPCRRemoteCopyStatus(remoteCopy, volumeStatus);
			}
		}
	}

	/**
	 * Uses the whole copy value as the id passed to isVolumeFailedOver.
	 */
	public boolean isTPCRRemoteCopyFailedOver(RemoteCopy remoteCopy) {
		if (remoteCopy == null) {
			return false;
		}

		// check tpcr volume status of the remote copy
		String strTPCRRemoteCopyKeyValue = convertRemoteCopyToFileValue(remoteCopy);
		return isVolumeFailedOver(strTPCRRemoteCopyKeyValue);
	}
	
	/**
	 * True only when at least one matching record exists and every one is FAILED_OVER; with no
	 * records the result is false.
	 */
	public boolean isTPCRSessionFailedOver(String arrayId, int intSession, boolean isByPeer, List<String> vecSubArrayIds) {

		boolean isTPCRSessionFailedOver = false;

		List<RemoteCopy> tpcrRemoteCopies = getAllTPCRRemoteCopies(arrayId, intSession, isByPeer, vecSubArrayIds);
		if (!tpcrRemoteCopies.isEmpty()) {
			isTPCRSessionFailedOver = true;
			for (RemoteCopy remoteCopy : tpcrRemoteCopies) {
				if (!isTPCRRemoteCopyFailedOver(remoteCopy)) {
					isTPCRSessionFailedOver = false;
					break;
				}
			}
		}

		return isTPCRSessionFailedOver;
	}

	/**
	 * Recovers each TPCR copy from its status key: "A-1:B-2@1@1234:VOLUMESTATUS" loses
	 * ":VOLUMESTATUS" to become "A-1:B-2@1@1234", which is parsed. Plain device keys such as
	 * "A-1:VOLUMESTATUS" become "A-1", hold no ":", and are skipped. Keys are stored upper-cased,
	 * so the recovered device ids are upper case, hence the case-insensitive compare.
	 */
	public List<RemoteCopy> getTPCRRemoteCopiesByTargetDeviceId(String deviceId) {
		List<RemoteCopy> tpcrRemoteCopies = new Vector<RemoteCopy>();

		synchronized (remoteCopyInfoLock) {

			for (Map.Entry<String, Vector<String>> mgmRemoteCopy : mapRemoteCopyInfo.entrySet()) {
				if (mgmRemoteCopy.getKey().indexOf(TAG_VOLUME_STATUS) != -1) {
					String tcprRemoteCopy = mgmRemoteCopy.getKey();
					tcprRemoteCopy = tcprRemoteCopy.substring(0, tcprRemoteCopy.indexOf(TAG_VOLUME_STATUS) - 1);	
					if(tcprRemoteCopy.indexOf(":") != -1) {
						RemoteCopy remoteCopy = convertRCFileValueToRemoteCopy(tcprRemoteCopy);
						if(remoteCopy.getTargetLun().getDevId().equalsIgnoreCase(deviceId)) {
							tpcrRemoteCopies.add(remoteCopy);
						}
					}
				}
			}
			return tpcrRemoteCopies;
		}
	}
	
	/**
	 * Same scan as getTPCRRemoteCopiesByTargetDeviceId, but returns the first match in key order,
	 * or null if there is none.
	 */
	public RemoteCopy getTPCRRemoteCopyByTargetDeviceId(String deviceId) {
		
		synchronized (remoteCopyInfoLock) {
			for (Map.Entry<String, Vector<String>> mgmRemoteCopy : mapRemoteCopyInfo.entrySet()) {
				if (mgmRemoteCopy.getKey().indexOf(TAG_VOLUME_STATUS) != -1) {
					String tcprRemoteCopy = mgmRemoteCopy.getKey();
					tcprRemoteCopy = tcprRemoteCopy.substring(0, tcprRemoteCopy.indexOf(TAG_VOLUME_STATUS) - 1);	
					if(tcprRemoteCopy.indexOf(":") != -1) {
						RemoteCopy remoteCopy = convertRCFileValueToRemoteCopy(tcprRemoteCopy);
						if(remoteCopy.getTargetLun().getDevId().equalsIgnoreCase(deviceId)) {
							return remoteCopy;
						}
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * With isByPeer the target LUN's array is matched, otherwise the source LUN's. An array
	 * matches when it equals arrayId ignoring case, or is an exact entry of vecSubArrayIds, and
	 * the session must be equal too. vecSubArrayIds is consulted only when the first compare
	 * fails, so a null list throws NullPointerException there.
	 */
	public List<RemoteCopy> getAllTPCRRemoteCopies(String  arrayId, int intSession, boolean isByPeer, List<String> vecSubArrayIds) {
		List<RemoteCopy> tpcrRemoteCopies = new Vector<RemoteCopy>();

		synchronized (remoteCopyInfoLock) {

			for (Map.Entry<String, Vector<String>> mgmRemoteCopy : mapRemoteCopyInfo.entrySet()) {
				
				if (mgmRemoteCopy.getKey().indexOf(TAG_VOLUME_STATUS) != -1) {
					String tcprRemoteCopy = mgmRemoteCopy.getKey();
					tcprRemoteCopy = tcprRemoteCopy.substring(0, tcprRemoteCopy.indexOf(TAG_VOLUME_STATUS) - 1);	
					if(tcprRemoteCopy.indexOf(":") != -1) {
						RemoteCopy remoteCopy = convertRCFileValueToRemoteCopy(tcprRemoteCopy);

						if (isByPeer) {
							if ((remoteCopy.getTargetLun().getArrayId().equalsIgnoreCase(arrayId) || vecSubArrayIds.contains(remoteCopy.getTargetLun().getArrayId()))
									&& (remoteCopy.getSession() == intSession)) {
								tpcrRemoteCopies.add(remoteCopy);
							}
						} else {
							if ((remoteCopy.getSourceLun().getArrayId().equalsIgnoreCase(arrayId) || vecSubArrayIds.contains(remoteCopy.getSourceLun().getArrayId())) 
									&& (remoteCopy.getSession() == intSession)) {
								tpcrRemoteCopies.add(remoteCopy);
							}
						}
					}
				}
			}
			return tpcrRemoteCopies;
		}
	}

	/**
	 * Same filter as the other getAllTPCRRemoteCopies overload, without the session check.
	 */
	public List<RemoteCopy> getAllTPCRRemoteCopies(String arrayId, boolean isByPeer, List<String> vecSubArrayIds) {
		List<RemoteCopy> tpcrRemoteCopies = new Vector<RemoteCopy>();

		synchronized (remoteCopyInfoLock) {

			for (Map.Entry<String, Vector<String>> mgmRemoteCopy : mapRemoteCopyInfo.entrySet()) {
				
				if (mgmRemoteCopy.getKey().indexOf(TAG_VOLUME_STATUS) != -1) {
					String tcprRemoteCopy = mgmRemoteCopy.getKey();
					tcprRemoteCopy = tcprRemoteCopy.substring(0, tcprRemoteCopy.indexOf(TAG_VOLUME_STATUS) - 1);	
					if(tcprRemoteCopy.indexOf(":") != -1) {
						RemoteCopy remoteCopy = convertRCFileValueToRemoteCopy(tcprRemoteCopy);
						if (isByPeer) {
							if (remoteCopy.getTargetLun().getArrayId().equalsIgnoreCase(arrayId) || vecSubArrayIds.contains(remoteCopy.getTargetLun().getArrayId())) {
								tpcrRemoteCopies.add(remoteCopy);
							}
						} else {
							if (remoteCopy.getSourceLun().getArrayId().equalsIgnoreCase(arrayId) || vecSubArrayIds.contains(remoteCopy.getSourceLun().getArrayId())) {
								tpcrRemoteCopies.add(remoteCopy);
							}
						}
					}
				}
			}
			return tpcrRemoteCopies;
		}
	}

	/**
	 * Replaces the port-pair list under the upper-cased key ARRAY:SRCLSS:TGTLSS:HOSTPORT with the
	 * caller's vector object itself, then rewrites the file. A null vector returns before any file
	 * access. An empty one is put in the map but skipped by the save, so it deletes the key from
	 * the file.
	 */
	public void setHostPortPairs(String arrayId, String sourseLss, String targetLss, Vector<String> vecHostPortIds) {
		synchronized (rcInfoFileLock) {
			if(vecHostPortIds==null) {
				return;
			}
		
			FileLock fileLock = null;
			try {
				FileChannel channel = acquireRCInfoFileAccess();
				fileLock = channel.lock();
				readRCInfoWithoutLock(Channels.newReader(channel,fileEncoding));
				if(vecHostPortIds != null) {
					log.printVerbose("Set host port ids: " + "[" +sourseLss+ RC_SEP_SOURCE_TARGET+ targetLss + FILE_SEP_KEY_VALUE + vecHostPortIds + "]");
				}
			
				setHostPortInfoWithoutLock(arrayId, sourseLss, targetLss, vecHostPortIds);
			
				saveRemoteCopyInfoWithoutLock(channel);
				releaseRemoteCopyInfoFileAccess(fileLock);
				fileLock = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				releaseRemoteCopyInfoFileAccess(fileLock);
			}

		}
	}
	
	/**
	 * Looks up ports for source->target first. If there are none, it derives the target array id
	 * by cutting targetLss at its last "-", looks up the reverse key, and swaps each pair.
	 * Example: targetLss "T1-0B" and sourceLss "S1-0A" give key "T1:T1-0B:S1-0A:HOSTPORT", and a
	 * stored "p1:p2" is returned as "p2:p1". A targetLss without "-" throws
	 * StringIndexOutOfBoundsException. The result is never null; on a direct hit it is the stored
	 * vector itself.
	 */
	public Vector<String> getHostPortPairs(String arrayId, String sourceLss, String targetLss) {
		Vector<String> vecHostPortIdPairs = null;
		synchronized (remoteCopyInfoLock) {
			String hostPortInfoKey = formatHostPortInfoKey(arrayId, sourceLss, targetLss);
			log.printInfo("Try to find as source->target"+hostPortInfoKey);
			vecHostPortIdPairs = mapRemoteCopyInfo.get(hostPortInfoKey);
			
			// An empty stored list counts as not found, so the reverse direction is tried.
			if(vecHostPortIdPairs==null||vecHostPortIdPairs.isEmpty()) {
				vecHostPortIdPairs = new Vector<String>();
				// can't find the relationship source->target to get the host port pairs, then try to find target->source
				int intArrayIndex = targetLss.lastIndexOf("-");
				String targetArrayId = targetLss.substring(0, intArrayIndex);
				hostPortInfoKey = formatHostPortInfoKey(targetArrayId, targetLss, sourceLss);
				
				log.printInfo("Can't find as source->target, then try target->source"+hostPortInfoKey);
				Vector<String> vecFoundHostPortIdPairs = mapRemoteCopyInfo.get(hostPortInfoKey);
				if(vecFoundHostPortIdPairs!=null) {
					String strReversedPair = "";
					for(String pair:vecFoundHostPortIdPairs) {
						// Each stored pair must contain a ":"; otherwise index [1] of the split
						// throws.
						strReversedPair = (pair.split(SEP_PPRC_PORT_PAIR))[1] + SEP_PPRC_PORT_PAIR + (pair.split(SEP_PPRC_PORT_PAIR))[0];
						vecHostPortIdPairs.add(strReversedPair);
					}
					
				}
				
				
			}
		}
		return vecHostPortIdPairs;
	}

	/**
	 * Replaces any earlier status of the key with the single value "STATUS@additional info";
	 * FAILED_OVER with "1234" gives "FAILED_OVER@1234" under "<ID>:VOLUMESTATUS". Additional info
	 * that itself holds "@" yields more parts, which the third-part getters read.
	 */
	public void setVolumeStatus(String strAdditionalInfo, String strDeviceId, VolumeStatus volumeStatus) {
		synchronized (rcInfoFileLock) {
			if (StringUtil.isEmpty(strDeviceId)) {
				return;
			}
			FileLock fileLock = null;

			try {
				FileChannel channel = acquireRCInfoFileAccess();
				fileLock = channel.lock();
				readRCInfoWithoutLock(Channels.newReader(channel,fileEncoding));

				log.printVerbose("Set status of: " + StringUtil.wrapWithSquareBrackets(strDeviceId) + " additional info:" + StringUtil.wrapWithSquareBrackets(strAdditionalInfo)
								+ "to " + StringUtil.wrapWithSquareBrackets(volumeStatus.name()));
				setVolumeStatusWithoutLock(strAdditionalInfo, strDeviceId, volumeStatus);

				saveRemoteCopyInfoWithoutLock(channel);
				releaseRemoteCopyInfoFileAccess(fileLock);
				fileLock = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				releaseRemoteCopyInfoFileAccess(fileLock);
			}
		}
	}

	/**
	 * Deletes the upper-cased status key for this id, rewriting the file only if the key existed.
	 * Only null is rejected here, and the closing log line is written whether or not anything was
	 * removed.
	 */
	public void removeVolumeStatus(String strDeviceId) {
		synchronized (rcInfoFileLock) {
			if (strDeviceId == null) {
				return;
			}
			FileLock fileLock = null;

			try {
				FileChannel channel = acquireRCInfoFileAccess();
				fileLock = channel.lock();
				readRCInfoWithoutLock(Channels.newReader(channel,fileEncoding));

				synchronized (remoteCopyInfoLock) {
					String volumeStatusKey = formatVolumeStatusKey(strDeviceId);
					Vector<String> vecVolumeStatusValues = mapRemoteCopyInfo.get(volumeStatusKey);
					if (vecVolumeStatusValues != null) {
						mapRemoteCopyInfo.remove(volumeStatusKey);

						saveRemoteCopyInfoWithoutLock(channel);

					} else {
						log.printInfo("Volume: " + StringUtil.wrapWithSquareBrackets(strDeviceId) + " not exists.");

					}
				}
				releaseRemoteCopyInfoFileAccess(fileLock);
				fileLock = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				releaseRemoteCopyInfoFileAccess(fileLock);
			}

			log.printInfo("Remove Volume Status:" + StringUtil.wrapWithSquareBrackets(strDeviceId) + " complete");
		}
	}

	/**
	 * True when this id's own status is FAILED_OVER. Otherwise, when RegParamOp on its fixed
	 * registry path reports isTPCR(), the first TPCR record whose target device id equals this id
	 * decides instead, through that record's own status key.
	 */
	public boolean isVolumeFailedOver(String strDeviceId) {

		boolean isVolumeFailedOver = false;
		String[] aryVolumeStatusValue = getVolumeStatusValue(strDeviceId);
		if (aryVolumeStatusValue != null) {
			if ((aryVolumeStatusValue.length) >= 1) {
				String strVolumeStatusValue = aryVolumeStatusValue[0];
				isVolumeFailedOver = strVolumeStatusValue.equalsIgnoreCase(VolumeStatus.FAILED_OVER.name());

			} else {
				log.printWarn("The format of volume" + StringUtil.wrapWithSquareBrackets(strDeviceId) + " status value is not correct." + aryVolumeStatusValue.toString());
			}
		}
		if (isVolumeFailedOver)
			log.printInfo("volume" + StringUtil.wrapWithSquareBrackets(strDeviceId) + " status is " + VolumeStatus.FAILED_OVER.name());
		
		
		RegParamOp rw = new RegParamOp("\"HKLM\\Software\\IBM Corporation\\IBM DS8000 Storage Replication Adapter\"");
		if(!isVolumeFailedOver && rw.isTPCR()) {
			RemoteCopy tpcrRemoteCopy = getTPCRRemoteCopyByTargetDeviceId(strDeviceId);
			if(tpcrRemoteCopy!=null) {
				isVolumeFailedOver = isTPCRRemoteCopyFailedOver(tpcrRemoteCopy);
			}			
		}

		return isVolumeFailedOver;
	}

	/**
	 * True only when this id's own status is PREPARE_REVERSED; unlike isVolumeFailedOver there is
	 * no TPCR fallback.
	 */
	public boolean isVolumePrepareReversed(String strDeviceId) {

		boolean isVolumePrepareReversed = false;
		String[] aryVolumeStatusValue = getVolumeStatusValue(strDeviceId);
		
		if (aryVolumeStatusValue != null) {
			
			if ((aryVolumeStatusValue.length) >= 1) {
				String strVolumeStatusValue = aryVolumeStatusValue[0];
				log.printInfo("volume" + StringUtil.wrapWithSquareBrackets(strDeviceId) + " status is " + strVolumeStatusValue);
				isVolumePrepareReversed = strVolumeStatusValue.equalsIgnoreCase(VolumeStatus.PREPARE_REVERSED.name());
			} else {
				log.printWarn("The format of volume" + StringUtil.wrapWithSquareBrackets(strDeviceId) + " status value is not correct." + aryVolumeStatusValue.toString());
			}
			
		}

		return isVolumePrepareReversed;
	}
	

	// 9999 is returned when no session id is recorded for the volume
	public int getSessionIdOfVolume(String strDeviceId) {
		// Reads the second "@" part of the status as the session when the status is FAILED_OVER,
		// FAILED_OVER_START or TEST_FAILED_OVER_VOL_CREATED, e.g. "FAILED_OVER@1234" gives 1234.
		// If isVolumeFailedOver was satisfied only through the TPCR fallback, the id has no status
		// key of its own and 9999 is returned. A non-numeric second part makes parseInt throw
		// NumberFormatException out of this method.
		int intSessionId = 9999;
		log.printInfo("Start to find session id of volume:" + StringUtil.wrapWithSquareBrackets(strDeviceId));

		// search session id only from previously failed over remote copy relationship 
		if ((isVolumeFailedOver(strDeviceId)||isVolumeSpecifiedStatus(strDeviceId, VolumeStatus.FAILED_OVER_START)||isVolumeSpecifiedStatus(strDeviceId, VolumeStatus.TEST_FAILED_OVER_VOL_CREATED)) ) {
			String[] aryVolumeStatusValue = getVolumeStatusValue(strDeviceId);
			if (aryVolumeStatusValue != null) {
				if ((aryVolumeStatusValue.length) >= 2) {
					String strVolumeSessionIdValue = aryVolumeStatusValue[1];
					intSessionId = Integer.parseInt(strVolumeSessionIdValue);
					log.printInfo("Session id of volume" + StringUtil.wrapWithSquareBrackets(strDeviceId) + " is " + StringUtil.intToHexString(intSessionId));
				} else {
					log.printWarn("The format of volume" + StringUtil.wrapWithSquareBrackets(strDeviceId) + " status value is not correct." + aryVolumeStatusValue.toString());
				}
			} else {
				log.printInfo("Volume" + StringUtil.wrapWithSquareBrackets(strDeviceId) + " session id is not found ");
			}
		} else {
			log.printWarn("Volume:" + StringUtil.wrapWithSquareBrackets(strDeviceId) + " is not found.");
		}
		return intSessionId;
	}

	// strDeviceId is a volume device id or a suffixed status key
	private String[] getVolumeStatusValue(String strDeviceId) {
		// Returns the first stored value of the upper-cased key split on "@", e.g.
		// "TEST_FAILED_OVER@U1@D1" gives three parts, or null if the key is absent. Only element 0
		// is read; the status setters store exactly one value.
		String[] strStatusValue = null;
		synchronized (remoteCopyInfoLock) {
			String volumeStatusKey = formatVolumeStatusKey(strDeviceId);
			Vector<String> vecVolumeStatusValue = mapRemoteCopyInfo.get(volumeStatusKey);
			if (vecVolumeStatusValue != null) {
				String strVolumeStatusValue = vecVolumeStatusValue.get(0);
				strStatusValue = strVolumeStatusValue.split(RC_SEP_PROPERTY);
			}
		}
		return strStatusValue;
	}

	 /**
	  * Truncating to 0 also moves the channel position back to 0, since the preceding read left it
	  * at the end, so the new text starts at the beginning of the file. Exceptions are printed and
	  * not rethrown, so callers still go on to release the lock.
	  */
	 private synchronized void saveRemoteCopyInfoWithoutLock(FileChannel channel)
   {
           try {
                   channel.truncate(0L);
                   PrintWriter pw = new PrintWriter(Channels.newWriter(channel, fileEncoding));
                   synchronized (this.remoteCopyInfoLock) {
                           for (Map.Entry remoteCopy :this.mapRemoteCopyInfo.entrySet()) {
                                   Vector vecRemoteCopies = (Vector)remoteCopy.getValue();
                                   if (vecRemoteCopies.isEmpty())
                                           continue;
                                   pw.print((String)remoteCopy.getKey() + "=");
                                   int i;
                                   // Every value but the last gets a trailing space and the last
                                   // ends the line, so key K with values [a, b] gives "K=a b".
                                   for (i = 0; i < vecRemoteCopies.size() - 1; ++i)
                                           pw.print((String)vecRemoteCopies.get(i) + " ");

                                   pw.println((String)vecRemoteCopies.get(i));
                           }
                   }

                   // The writer is flushed rather than closed; the channel stays open until
                   // releaseRemoteCopyInfoFileAccess closes it.
                   pw.flush();
           } catch (Exception e) {
                   e.printStackTrace();
           }
   }



   /**
    * Clears the map and rebuilds it from the reader up to end of stream, so every write starts
    * from the file's current contents. Lines starting with "#" and blank lines are skipped; the
    * rest are split at "=" and then at spaces, and repeated keys or values merge without
    * duplicates. A non-blank line with no "=", or with nothing after it, throws
    * ArrayIndexOutOfBoundsException to the caller, leaving only the earlier lines in the map.
    */
   private void readRCInfoWithoutLock(Reader reader) throws Exception
 {
         synchronized (this.remoteCopyInfoLock) {
         this.mapRemoteCopyInfo.clear();
         BufferedReader br = new BufferedReader(reader);
         String line;
         while (true) {
                 // skip comment and blank lines
                 while (true) {
                         if ((line = br.readLine()) == null)
                                 return;
                         if ((!(line.startsWith("#"))) && (!(line.trim().equals(""))))
                                 break;
                 }
                 this.log.printInfo("line->" + line);
                 String[] mgmInfo = line.split("=");
                 String[] aryRemoteCopyFileValues = mgmInfo[1].split(" ");
                 for (int i = 0; i < aryRemoteCopyFileValues.length; ++i)
                         setMGMInfoWithoutLock(mgmInfo[0], aryRemoteCopyFileValues[i]);
         }
         }
 }

	/**
	 * Adds a value under a key unless that exact string is already there; an unknown key gets a
	 * new vector. Used for array entries and, while reading, for every key.
	 */
	private void setMGMInfoWithoutLock(String arrayId, String remoteCopyFileValue) {

		synchronized (remoteCopyInfoLock) {
			Vector<String> vecRemoteCopyValues = mapRemoteCopyInfo.get(arrayId);
			if (vecRemoteCopyValues == null) {

				vecRemoteCopyValues = new Vector<String>();
				vecRemoteCopyValues.add(remoteCopyFileValue);
				mapRemoteCopyInfo.put(arrayId, vecRemoteCopyValues);
			} else {
				if (vecRemoteCopyValues.contains(remoteCopyFileValue)) {
					// do nothing
				} else {
					vecRemoteCopyValues.add(remoteCopyFileValue);
				}
			}
		}

	}

	/**
	 * put replaces the whole list instead of merging with earlier pairs.
	 */
	private void setHostPortInfoWithoutLock(String arrayId, String sourceLss, String targetLss, Vector<String> vecHostPortIds) {
		synchronized (remoteCopyInfoLock) {
			String hostPortInfoKey = formatHostPortInfoKey(arrayId, sourceLss, targetLss);
			mapRemoteCopyInfo.put(hostPortInfoKey, vecHostPortIds);
		}
	}

	/**
	 * A fresh one-element vector is built each time, so the previous status and its extra info are
	 * dropped.
	 */
	private void setVolumeStatusWithoutLock(String strAdditionalInfo, String strDeviceId, VolumeStatus volumeStatus) {

		synchronized (remoteCopyInfoLock) {

			String volumeStatusKey = formatVolumeStatusKey(strDeviceId);
			Vector<String> vecStatus = new Vector<String>();
			vecStatus.add(volumeStatus.name() + RC_SEP_PROPERTY + strAdditionalInfo);
			mapRemoteCopyInfo.put(volumeStatusKey, vecStatus);
		}
	}

	/**
	 * Example: "arr1", "arr1-0a", "arr2-0b" give "ARR1:ARR1-0A:ARR2-0B:HOSTPORT"; upper-casing
	 * makes lookups independent of the caller's case.
	 */
	private String formatHostPortInfoKey(String arrayId, String sourceLss, String targetLss) {
		String strHostPortInfoKey = "";
		strHostPortInfoKey = arrayId.toUpperCase() + MAP_KEY_SEP + sourceLss.toUpperCase() + MAP_KEY_SEP + targetLss.toUpperCase() + MAP_KEY_SEP + TAG_HOST_PORTS;
		return strHostPortInfoKey;
	}

	/**
	 * Example: "a-1" gives "A-1:VOLUMESTATUS".
	 */
	private String formatVolumeStatusKey(String strDeviceId) {
		String volumeStatusKey = "";
		volumeStatusKey = strDeviceId.toUpperCase() + MAP_KEY_SEP + TAG_VOLUME_STATUS;
		return volumeStatusKey;
	}

	/**
	 * Builds "src:tgt@type@session", e.g. "A-1:B-2@1@1234", or "A-1:B-2@1" when the session is
	 * 9999. removeMGMInfo and the TPCR status keys match on this exact text. A null copy gives "".
	 */
	private String convertRemoteCopyToFileValue(RemoteCopy remoteCopy) {
		if (remoteCopy != null) {

			StringBuffer sbRCFileValue = new StringBuffer();
			sbRCFileValue.append(remoteCopy.getSourceLun().getDevId());
			sbRCFileValue.append(RC_SEP_SOURCE_TARGET);
			sbRCFileValue.append(remoteCopy.getTargetLun().getDevId());
			sbRCFileValue.append(RC_SEP_PROPERTY);
			sbRCFileValue.append(remoteCopy.getCopyType());
			// 9999 means no session id
			if(remoteCopy.getSession() != 9999) {
				sbRCFileValue.append(RC_SEP_PROPERTY);
				sbRCFileValue.append(remoteCopy.getSession());
			}
			return sbRCFileValue.toString();
		}
		return "";
	}

	/**
	 * Reverses convertRemoteCopyToFileValue: "A-1:B-2@1@1234" splits into three parts and sets
	 * source A-1, target B-2, copy type 1 and session 1234; with two parts the session keeps
	 * RemoteCopy's default. With fewer than two parts an error is logged and a RemoteCopy with no
	 * setter called is returned. A non-numeric copy type or session throws NumberFormatException.
	 */
	private RemoteCopy convertRCFileValueToRemoteCopy(String strRCFileValue) {
		String[] remoteCopyProperties = strRCFileValue.split(RC_SEP_PROPERTY);
		if (remoteCopyProperties.length < 2)
			log.printError("Wrong RC file value:" + strRCFileValue);

		int SourceTarget_Index = 0;
		int CopyType_Index = 1;
		int SessionId_Index = 2;

		RemoteCopy remoteCopy = new RemoteCopy();
		if (remoteCopyProperties.length >= 2) {
			// set sourceLun, targetLun
			String[] arySourceTargetDevIds = remoteCopyProperties[SourceTarget_Index].split(RC_SEP_SOURCE_TARGET);
			remoteCopy.setSourceLun(new Lun(arySourceTargetDevIds[0]));
			remoteCopy.setTargetLun(new Lun(arySourceTargetDevIds[1]));
			
			// set copy type
			int intCopyType = (new Integer(remoteCopyProperties[CopyType_Index])).intValue();
			remoteCopy.setCopyType(intCopyType);
		}

		if (remoteCopyProperties.length == 3) {
			// set session id
			int intSessionId = (new Integer(remoteCopyProperties[SessionId_Index])).intValue();
			remoteCopy.setSession(intSessionId);
		}

		return remoteCopy;
	}

	/**
	 * Creates an empty file at Constant.SRA_RC_INFO_FILE on first use, so it can be opened and
	 * locked.
	 */
	private File createMGMInfoFileIfNotExists() throws Exception {
		File file = new File(Constant.SRA_RC_INFO_FILE);
		if (!file.exists()) {
			log.printInfo("Remote Copy infomation file:" + StringUtil.wrapWithSquareBrackets(Constant.SRA_RC_INFO_FILE));
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Opens a read-write channel; the caller must lock it and later pass that lock to
	 * releaseRemoteCopyInfoFileAccess, which is what closes the channel.
	 */
	private synchronized FileChannel acquireRCInfoFileAccess() throws Exception {
		File file = createMGMInfoFileIfNotExists();
		FileChannel channel = (new RandomAccessFile(file, "rw")).getChannel();
		return channel;
	}

	/**
	 * Releases the lock and closes its channel; a null lock is ignored, which lets both the normal
	 * path and the finally block call it.
	 */
	private synchronized void releaseRemoteCopyInfoFileAccess(FileLock fileLock) {
		try {
			if (fileLock != null) {
				fileLock.release();
				fileLock.channel().close();
			}
			fileLock = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs every key and value of the map as it stands, without reading the file.
	 */
	public void printRemoteCopyInfo() {
		if (!mapRemoteCopyInfo.isEmpty()) {
			log.printInfo("There's replication remote copy information recorded.");
			mapRemoteCopyInfo.keySet().iterator();
			Set<Map.Entry<String, Vector<String>>> kv = mapRemoteCopyInfo.entrySet();
			for (Iterator<Map.Entry<String, Vector<String>>> kvit = kv.iterator(); kvit.hasNext();) {
				Map.Entry<String, Vector<String>> ss = kvit.next();
				log.printInfo("Key-> " + ss.getKey());
				log.printInfo("Value-> " + ss.getValue().toString());
			}
		} else {
			log.printInfo("No replication remote copy information recorded.");
		}
	}

	/**
	 * Same text as printRemoteCopyInfo collected into one string; entries are appended with no
	 * separator between them.
	 */
	public String printRemoteCopyInfoString() {
		StringBuffer ret = new StringBuffer();
		if (!mapRemoteCopyInfo.isEmpty()) {
			ret.append("There's replication remote copy information recorded.");
			mapRemoteCopyInfo.keySet().iterator();
			Set<Map.Entry<String, Vector<String>>> kv = mapRemoteCopyInfo.entrySet();
			for (Iterator<Map.Entry<String, Vector<String>>> kvit = kv.iterator(); kvit.hasNext();) {
				Map.Entry<String, Vector<String>> ss = kvit.next();
				ret.append("Key-> " + ss.getKey());
				ret.append("Value-> " + ss.getValue().toString());
			}
		} else {
			ret.append("No replication remote copy information recorded.\n");
		}
		return ret.toString();
	}

	// save information for RTC testFailOver
	public void setVolumeTestFailovered(String flashcopySourceVolumeDeviceId, String targetVolumeUUIDandDeviceId) {
		// The flash copy source device id is the key and the value becomes
		// "TEST_FAILED_OVER@<second argument>"; a second argument "U1@D1" gives three parts, read
		// back by getVolumeTestFailovered (U1) and getTestFailoveredTargetDeviceId (D1).
		setVolumeStatus(targetVolumeUUIDandDeviceId, flashcopySourceVolumeDeviceId, VolumeStatus.TEST_FAILED_OVER);
	}
	
	// save information of gmflc target
	public void setVolumeGMFLCTarget(String gmFLCSourceVolumeDeviceId, String targetVolumeUUIDandDeviceId) {
		// "A-1" becomes key "A-1GMFLC:VOLUMESTATUS" with value "GM_FLC_TARGET@<second argument>";
		// getGMFLCTargetDeviceId adds the same suffix to read it back.
		String flashcopySourceVolumeDeviceId = gmFLCSourceVolumeDeviceId + GM_FLC_KEY_SUFFIX;
		setVolumeStatus(targetVolumeUUIDandDeviceId, flashcopySourceVolumeDeviceId, VolumeStatus.GM_FLC_TARGET);
	}

	// save information of flash copy target created by test failover
	public void setTestFLCCreatedTarget(String gmFLCSourceVolumeDeviceId, String targetVolumeUUIDandDeviceId) {
		// Same pattern with the TEST_FLC_CREATED_TARGET suffix, read back by
		// getTestFLCCreatedTargetDeviceId.
		String flashcopySourceVolumeDeviceId = gmFLCSourceVolumeDeviceId + TEST_FLC_CREATED_TARGET_KEY_SUFFIX;
		setVolumeStatus(targetVolumeUUIDandDeviceId, flashcopySourceVolumeDeviceId, VolumeStatus.TEST_FLC_CREATED_TARGET);
	}

	// save session information for test fail over volume creation
	public void setVolumeTestFailoverVolumeCreated(int intSessionId, String strDeviceId) {
		// Stores "TEST_FAILED_OVER_VOL_CREATED@<session>", which getSessionIdOfVolume parses back
		// into an int.
		setVolumeStatus(String.valueOf(intSessionId), strDeviceId, VolumeStatus.TEST_FAILED_OVER_VOL_CREATED);
	}
	
	/**
	 * Removes the plain status key and both suffixed keys, each in its own locked rewrite; keys
	 * that are missing are only logged.
	 */
	public void removeVolumeTestFailovered(String flashcopySourceVolumeDeviceId) {
		removeVolumeStatus(flashcopySourceVolumeDeviceId);
		removeVolumeStatus(flashcopySourceVolumeDeviceId + GM_FLC_KEY_SUFFIX);
		removeVolumeStatus(flashcopySourceVolumeDeviceId + TEST_FLC_CREATED_TARGET_KEY_SUFFIX);
	}

	/**
	 * True only when the key's own status is TEST_FAILED_OVER, compared ignoring case.
	 */
	public boolean isVolumetestFailovered(String flashcopySourceVolumeDeviceId) {

		boolean isVolumeTestFailedOver = false;
		log.printInfo("Try to find volume test failed over status" + StringUtil.wrapWithSquareBrackets(flashcopySourceVolumeDeviceId));
		String[] aryVolumeStatusValue = getVolumeStatusValue(flashcopySourceVolumeDeviceId);
		if (aryVolumeStatusValue != null) {
			if ((aryVolumeStatusValue.length) >= 1) {
				String strVolumeStatusValue = aryVolumeStatusValue[0];
				isVolumeTestFailedOver = strVolumeStatusValue.equalsIgnoreCase(VolumeStatus.TEST_FAILED_OVER.name());

			} else {
				log.printWarn("The format of volume" + StringUtil.wrapWithSquareBrackets(flashcopySourceVolumeDeviceId) + " status value is not correct."+aryVolumeStatusValue.toString());
			}
		}
		if (isVolumeTestFailedOver)
			log.printInfo("volume" + StringUtil.wrapWithSquareBrackets(flashcopySourceVolumeDeviceId) + " status is " + VolumeStatus.TEST_FAILED_OVER.name() );

		return isVolumeTestFailedOver;

	}
	
	/**
	 * General form of the status checks: compares the first "@" part of keyId's status with
	 * status.name() ignoring case; no record gives false.
	 */
	public boolean isVolumeSpecifiedStatus(String keyId, VolumeStatus status) {

		boolean isVolumeSpecifiedStatus = false;
		String[] aryVolumeStatusValue = getVolumeStatusValue(keyId);
		if (aryVolumeStatusValue != null) {
			if ((aryVolumeStatusValue.length) >= 1) {
				String strVolumeStatusValue = aryVolumeStatusValue[0];
				isVolumeSpecifiedStatus = strVolumeStatusValue.equalsIgnoreCase(status.name());

			} else {
				log.printWarn("The format of volume" + StringUtil.wrapWithSquareBrackets(keyId) + " status value is not correct."+aryVolumeStatusValue.toString());
			}
		}
		if (isVolumeSpecifiedStatus)
			log.printInfo("Matched volume" + StringUtil.wrapWithSquareBrackets(keyId) + " status is " + status.name() );

		return isVolumeSpecifiedStatus;

	}
	
	/**
	 * Returns the second "@" part of a TEST_FAILED_OVER status, or null when the status differs or
	 * has fewer than two parts.
	 */
	public String getVolumeTestFailovered(String flashcopySourceVolumeDeviceId) {

		String flashcopyTargetVolumeUUID = null;
		log.printInfo("Start to find UUID of test failed over target volume:" + StringUtil.wrapWithSquareBrackets(flashcopySourceVolumeDeviceId));
		if (isVolumetestFailovered(flashcopySourceVolumeDeviceId)) {
			String[] aryVolumeStatusValue = getVolumeStatusValue(flashcopySourceVolumeDeviceId);
			if (aryVolumeStatusValue != null) {
				if ((aryVolumeStatusValue.length) >= 2) {
					flashcopyTargetVolumeUUID = aryVolumeStatusValue[1];
					log.printInfo("Target UUID of test failed over volume" + StringUtil.wrapWithSquareBrackets(flashcopySourceVolumeDeviceId) + " is " + flashcopyTargetVolumeUUID);
				} else {
					log.printWarn("The format of volume" + StringUtil.wrapWithSquareBrackets(flashcopySourceVolumeDeviceId) + " status value is not correct."+aryVolumeStatusValue.toString());
				}
			} else {
				log.printInfo("Volume" + StringUtil.wrapWithSquareBrackets(flashcopySourceVolumeDeviceId) + " UUID id is not found ");
			}

		} else {
			log.printWarn("Volume:" + StringUtil.wrapWithSquareBrackets(flashcopySourceVolumeDeviceId) + " is not test failed over.");
		}

		return flashcopyTargetVolumeUUID;
	}
	
	/**
	 * Reads the third part of the plain key's TEST_FAILED_OVER value, or "" when it is absent.
	 */
	public String getTestFailoveredTargetDeviceId(String flashcopySourceVolumeDeviceId) {
		log.printInfo("Start to find test failover created device id of volume:" + StringUtil.wrapWithSquareBrackets(flashcopySourceVolumeDeviceId));
		return getThirdStatusValume(flashcopySourceVolumeDeviceId, VolumeStatus.TEST_FAILED_OVER);
	}
	
	
	/**
	 * The suffix must match the one setVolumeGMFLCTarget added, or the lookup finds nothing and
	 * returns "".
	 */
	public String getGMFLCTargetDeviceId(String gmFLCSourceVolumeDeviceId) {
		log.printInfo("Start to find gm flash copy target device id of volume:" + StringUtil.wrapWithSquareBrackets(gmFLCSourceVolumeDeviceId));
		String flashcopySourceVolumeDeviceId = gmFLCSourceVolumeDeviceId + GM_FLC_KEY_SUFFIX;
		return getThirdStatusValume(flashcopySourceVolumeDeviceId, VolumeStatus.GM_FLC_TARGET);
	}

	public String getTestFLCCreatedTargetDeviceId(String gmFLCSourceVolumeDeviceId) {
		log.printInfo("Start to find test flash copy created target device id of volume:" + StringUtil.wrapWithSquareBrackets(gmFLCSourceVolumeDeviceId));
		String flashcopySourceVolumeDeviceId = gmFLCSourceVolumeDeviceId + TEST_FLC_CREATED_TARGET_KEY_SUFFIX;
		return getThirdStatusValume(flashcopySourceVolumeDeviceId, VolumeStatus.TEST_FLC_CREATED_TARGET);
	}
	
	// returns the third part of the status value, or "" if not present
	private String getThirdStatusValume(String strStatusKey, VolumeStatus valumeStatus) {

		// Returns part [2] only when the status matches and the value splits into exactly three
		// parts, e.g. "GM_FLC_TARGET@U1@D1" gives "D1"; two or four parts give "" and a warning.
		String strStatusValume = "";
		if (isVolumeSpecifiedStatus(strStatusKey, valumeStatus)) {
			String[] aryVolumeStatusValue = getVolumeStatusValue(strStatusKey);
			if (aryVolumeStatusValue != null) {
				if ((aryVolumeStatusValue.length) == 3) {
					strStatusValume = aryVolumeStatusValue[2];
					log.printInfo(StringUtil.wrapWithSquareBrackets(strStatusKey) + " status value is " + strStatusValume);
				} else {
					log.printWarn("The format of" + StringUtil.wrapWithSquareBrackets(strStatusKey) + " status value is not correct."+aryVolumeStatusValue.toString());
				}
			} else {
				log.printInfo(StringUtil.wrapWithSquareBrackets(strStatusKey) + " is not found ");
			}
		} else {
			log.printWarn(StringUtil.wrapWithSquareBrackets(strStatusKey) + " is not specific status.");
		}
		return strStatusValume;
		
	}
	
	/**
	 * Public entry to the private conversion, returning the same text used as a map value and as
	 * the stem of TPCR status keys.
	 */
	public String TestConvertRCtoFileValue(RemoteCopy rc) {
		return convertRemoteCopyToFileValue(rc);
	}

}
