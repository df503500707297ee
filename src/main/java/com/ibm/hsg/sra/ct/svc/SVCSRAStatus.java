/*
 * Keeps per-device replication states (failover, prepare-failover, test failover, volume creation,
 * sync, cycling) in one shared text file and in an in-memory map that mirrors it. Each change
 * re-reads the whole file under an OS file lock, applies the edit to the map, truncates the file
 * and rewrites every entry before releasing the lock, so concurrent writers sharing the file do
 * not drop each other's edits. Queries read only the map as it stood after this process's last
 * read or write. Entries are keyed by array, device and type, and some failover states also use
 * marker files in the working directory.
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

public class SVCSRAStatus
{
    /**
     * Maps a key built by formatDeviceString to its states, each stored as NAME or NAME@value. The
     * TreeMap keeps keys sorted, so the file is rewritten in key order. Every vector held here has
     * at least one entry: setStatusWithoutLock always adds one, and removeStatus drops the key
     * when its vector empties.
     */
    private Map<String, Vector<String>> mapStatus = new TreeMap<String, Vector<String>>();
    private IBMLogger log;
    private static SVCSRAStatus svcsraStatus = null;
    private static final String STATUS_FAILOVER = "FAILOVER";
    public static final String STATUS_TEST_FAILOVER = "TESTFAILOVER";
    private static final String STATUS_SYNC = "SYNC";
    private static final String STATUS_PREPARE_FAILOVER = "PREPAREFAILOVER";
    public static final String STATUS_CREATE_VOLUME="CREATEVOLUME";
    /**
     * Appended after a second '|' in consistency-group keys, so a group and a device with the same
     * ids get separate entries.
     */
    public static final String TAG_CONSISTENCY_GROUP = "CG;";
    /**
     * Separates a state name from its value; the parsing code uses the literal "@" rather than
     * this constant.
     */
    public static final String SEP_VALUE = "@";
    /**
     * Separates the rc device id from the uuid inside a test-failover or create-volume value.
     */
    public static final String SEP_SUBVALUE = ";";
    public static final String SEP_STATE = " ";
    public static final int TYPE_RELATIONSHIP = 0;
    public static final int TYPE_CONSISTENCY_GROUP = 1;
    /**
     * Indexed by the TYPE_ constants in log messages; a type other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException in setStatus and removeStatus.
     */
    public static final String[] TypeNames = { "Device", "Consistency Group" };
    public static final String STATUS_CYCLING_MODE = "CYCLING"; 
    private static final String fileEncoding = "UTF-8";
    /**
     * Guards mapStatus while entries are changed or iterated.
     */
    private Object statusLock = new Object();
    
    private SVCSRAStatus()
    {
        log = new IBMLogger("Status");
    }

    /**
     * Creates the single instance on first call, loads the file into the map once and logs whether
     * anything was recorded.
     */
    public static SVCSRAStatus getInstance()
    {
        if (svcsraStatus == null)
        {
            svcsraStatus = new SVCSRAStatus();
            svcsraStatus.readStatus();
            svcsraStatus.printStatus();
        }
        return svcsraStatus;
    }

    /**
     * Caller must already hold the file lock on this channel. Output is one line per key, for
     * example "A1|5=FAILOVER@u1 SYNC@t1".
     */
    private synchronized void saveStatusWithoutLock(FileChannel channel)
    {
        try
        {
            log.printDebug("Saving status file ...", "info", "saveStatusWithoutLock");
            // Truncating to zero also moves the channel position back to 0, so writing starts at
            // the file's beginning even after a read consumed the channel.
            channel.truncate(0);
            // The writer is flushed, not closed, because closing it would close the channel still
            // holding the lock; releaseStatusFileAccess closes it later.
            PrintWriter pw = new PrintWriter(Channels.newWriter(channel, fileEncoding));
            synchronized (statusLock)
            {
                Iterator<Map.Entry<String, Vector<String>>> s = mapStatus.entrySet().iterator();
                while (s.hasNext())
                {
                    Map.Entry<String, Vector<String>> mesvs = s.next();
                    Vector<String> vstatus = mesvs.getValue();
                    pw.print(mesvs.getKey() + "=");
                    // Prints all states but the last with a trailing space, then the last with a
                    // newline; this relies on the vector never being empty.
                    int i;
                    for (i = 0; i < vstatus.size() - 1; i++)
                    {
                        pw.print(vstatus.get(i) + " ");
                    }
                    pw.println(vstatus.get(i));
                }
            }
            pw.flush();
            log.printDebug("Saving status file complete","info");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private synchronized void saveStatus()
    {
        FileLock fileLock=null;
        try
        {
            log.printDebug("Writing Status File :["+Constant.SRA_STATUS_FILE+"]","Info","saveStatus");
            FileChannel channel = acquireStatusFileAccess();
            fileLock = channel.lock();
            saveStatusWithoutLock(channel);
            releaseStatusFileAccess(fileLock); 
            fileLock=null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            releaseStatusFileAccess(fileLock);
        }
    }

    /**
     * Replaces the map with the reader's contents, so any edit not yet saved is lost; caller holds
     * the file lock.
     */
    private void readStatusWithoutLock(Reader reader)throws Exception
    {
        mapStatus.clear();
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null)
        {
            // Comment lines starting with '#' and blank lines are ignored.
            if (line.startsWith("#") || line.trim().equals(""))
                continue;
            // For "A1|5=FAILOVER@u1 SYNC", ss[0] is the key "A1|5" and states becomes
            // ["FAILOVER@u1", "SYNC"]; a line without '=' throws and aborts the read.
            String[] ss = line.split("=");
            String[] states = ss[1].split(" ");
            for (int i = 0; i < states.length; i++)
            {
                String[] sv = states[i].split("@");
                // A state without '@' is stored by name alone; a repeated name keeps one entry,
                // and only a later value replaces an earlier one.
                if (sv.length > 1)
                    setStatusWithoutLock(ss[0], sv[0], sv[1]);
                else
                    setStatusWithoutLock(ss[0], sv[0], null);
            }
        }
    }

    /**
     * Locks are taken in this order: this object, the shared status-file monitor, then the OS file
     * lock; every method that touches the file nests them the same way.
     */
    public synchronized void readStatus()
    {
        synchronized (Constant.SRA_STATUS_FILE_LOCK)
        {
            FileLock fileLock = null;
            try
            {          
                log.printDebug("Reading Status File :["+Constant.SRA_STATUS_FILE+"]", "Info", "readStatus");
                FileChannel channel = acquireStatusFileAccess();
                fileLock = channel.lock();
                readStatusWithoutLock(Channels.newReader(channel, fileEncoding));
                // Released here on success and nulled so the finally block does nothing; if
                // reading throws, the finally block releases and closes instead.
                releaseStatusFileAccess(fileLock);
                fileLock = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                releaseStatusFileAccess(fileLock);
            }
        }
    }

    /**
     * Checks the in-memory map only, without re-reading the file; names compare case-insensitively
     * and any value after '@' is ignored.
     */
    private synchronized boolean isTheStatus(String arrayId, String deviceId, int type, String status)
    {
        Vector<String> vStatus = mapStatus.get(formatDeviceString(arrayId, deviceId, type));
        for (int i = 0; vStatus != null && i < vStatus.size(); i++)
        {
            String[] sv = vStatus.get(i).split("@");
            if (sv[0].equalsIgnoreCase(status))
                return true;
        }
        return false;
    }

    /**
     * Re-reads the file first so the removal applies to the latest contents. Returns true if the
     * state was found and removed, false if absent or if an exception occurred.
     */
    private synchronized boolean removeStatus(String arrayId, String deviceId, int type, String status)
    {
        synchronized (Constant.SRA_STATUS_FILE_LOCK)
        {
            FileLock fileLock = null;
            try
            {
                log.printDebug("Removing " + TypeNames[type] + " [" + arrayId + "] [" + deviceId + "] state "
                        + status + " ...", "info", "removeStatus");
                FileChannel channel = acquireStatusFileAccess();
                fileLock = channel.lock();
                readStatusWithoutLock(Channels.newReader(channel, fileEncoding));
                synchronized (statusLock)
                {
                    String devStr = formatDeviceString(arrayId, deviceId, type);
                    Vector<String> vStatus = mapStatus.get(devStr);
                    for (int i = 0; vStatus != null && i < vStatus.size(); i++)
                    {
                        String vstatus=vStatus.get(i);
                        String[] sv = vstatus.split("@");
                        if (sv[0].equalsIgnoreCase(status))
                        {                        
                            // Only the first matching entry is removed, and the loop ends with the
                            // return below.
                            vStatus.remove(i);
                            if (vStatus.isEmpty())
                                mapStatus.remove(devStr);
                            // The file is rewritten only when something changed; when nothing
                            // matches, it is left untouched.
                            saveStatusWithoutLock(channel);
                            log.printDebug("Remove Status: ["+devStr+"]: ["+vstatus+"] complete","Info","removeStatus");
                            // The lock is still held here, so the finally block releases it and
                            // closes the channel.
                            return true;
                        }
                    }
                }
                releaseStatusFileAccess(fileLock);
                fileLock = null;
                log.printDebug("State: [" + arrayId + "] [" + deviceId + "] [" + status+"] not exists.","Info","removeStatus");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                releaseStatusFileAccess(fileLock);
            }
            // Reached only when nothing was removed or an exception was thrown.
            log.printDebug("Remove " + TypeNames[type] + " [" + arrayId + "] [" + deviceId + "] state "
                    + status + " complete", "info");
            return false;
        }
    }

    /**
     * Builds the key from array, device and type, then delegates to the locked read-modify-write
     * overload.
     */
    private boolean setStatus(String arrayId, String deviceId, int type, String status, String value)
    {
        log.printDebug("Set " + TypeNames[type] + " [" + arrayId + "] [" + deviceId + "] state "
                + status + " ...", "info");
        boolean ret = setStatus(formatDeviceString(arrayId, deviceId, type), status, value);
        log.printDebug("Set " + TypeNames[type] + " [" + arrayId + "] [" + deviceId + "] state "
                + status + " complete", "info");
        return ret;
    }

    /**
     * Adds or updates one state in the map only; persisting is the caller's job. Returns true if
     * the name already existed.
     */
    private boolean setStatusWithoutLock(String devStr, String status, String value)
    {
        synchronized (statusLock)
        {
            Vector<String> vStatus = mapStatus.get(devStr);
            boolean found = false;
            for (int i = 0; vStatus != null && i < vStatus.size(); i++)
            {
                String[] sv = vStatus.get(i).split("@");
                if (sv[0].equalsIgnoreCase(status))
                {                  
                    // An existing state keeps its old value when value is null; otherwise it is
                    // rewritten using the caller's spelling of the name.
                    if (value != null)
                    {                        
                        vStatus.set(i, status + "@" + value);
                    }
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                if (vStatus == null)
                {
                    vStatus = new Vector<String>();
                    mapStatus.put(devStr, vStatus);
                }
                if (value != null)
                {                    
                    vStatus.add(status + "@" + value);
                }
                else
                {
                    vStatus.add(status);
                }              
            }
            return found;
        }

    }

    /**
     * Reads the latest file, merges the one state, then truncates and rewrites the file, all under
     * one file lock, so an edit made by a concurrent writer is not overwritten.
     */
    private synchronized boolean setStatus(String devStr, String status, String value)
    {
        synchronized (Constant.SRA_STATUS_FILE_LOCK)
        {
            FileLock fileLock = null;
            try
            { 
                FileChannel channel = acquireStatusFileAccess();
                fileLock = channel.lock();
                readStatusWithoutLock(Channels.newReader(channel, fileEncoding));
                if (value != null)
                    log.printDebug("Set [" + devStr + "] status: [" + status + "@" + value + "]", "verbose");
                else
                    log.printDebug("Set [" + devStr + "] status: [" + status + "]", "verbose");
                setStatusWithoutLock(devStr, status, value);
                saveStatusWithoutLock(channel);
                releaseStatusFileAccess(fileLock);
                fileLock = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                releaseStatusFileAccess(fileLock);
            }
            // The result is false on every path, including success.
            return false;       
        }
    }

    /**
     * Reads the in-memory map only. For "FAILOVER@u1" it returns "u1"; for a bare "FAILOVER" or a
     * missing state it returns null. Everything after the first '@' is returned.
     */
    private synchronized String getStatusValue(String arrayId, String deviceId, int type, String status)
    {
        String devStr = formatDeviceString(arrayId, deviceId, type);
        Vector<String> vStatus = mapStatus.get(devStr);
        for (int i = 0; vStatus != null && i < vStatus.size(); i++)
        {
            String[] sv = vStatus.get(i).split("@");
            if (sv[0].equalsIgnoreCase(status))
            {
                if (sv.length > 1)
                {
                    int idx = vStatus.get(i).indexOf("@");
                    return vStatus.get(i).substring(idx+1);
                }
                return null;
            }
        }
        return null;
    }

    public void setDeviceFailovered(String arrayId, String deviceId, int type)
    {
        setStatus(arrayId, deviceId, type, STATUS_FAILOVER, null);
    }

    /************************************************************************************
      * This method sets the status of prepareFailover for a device.
      ************************************************************************************/
    public void setPrepareFailovered(String arrayId, String deviceId, int type)
    {
        setStatus(arrayId, deviceId, type, STATUS_PREPARE_FAILOVER, null);
    }

    public void setTestFailovered(String arrayId, String rcDeviceId, String fcDeviceId, String uuid,
                                  int type, String status)
    {
        // Stores the value as fcDeviceId;uuid, e.g. "12;abc", which the two getTestFailover
        // getters split back apart.
        setStatus(arrayId, rcDeviceId, type, status, fcDeviceId + SEP_SUBVALUE + uuid);
    }

    public void setFailovered(String arrayId, String deviceId, String uuid, int type)
    {
        setStatus(arrayId, deviceId, type, STATUS_FAILOVER, uuid);
        // A marker file named from arrayId and deviceId, relative to the working directory, e.g.
        // "A15_fo.d" for "A1" and "5"; isFailovered also treats its presence as failed over.
        File f = new File(arrayId + deviceId + "_fo." + "d");
        if (!f.exists())
        {
            try
            {
                f.createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /************************************************************************************
      * This method returns true if the prepareFailover status is set for the device.
      ************************************************************************************/
    public boolean isPrepareFailovered(String arrayId, String deviceId, int type)
    {
        return isTheStatus(arrayId, deviceId, type, STATUS_PREPARE_FAILOVER);
    }

    /************************************************************************************
      * This method removes the prepareFailover state for a device.
      ************************************************************************************/
    public void removePrepareFailovered(String arrayId, String deviceId, int type)
    {
        removeStatus(arrayId, deviceId, type, STATUS_PREPARE_FAILOVER);
    }

    public void setCyclingMode(String arrayId, String deviceId, int type)
    {
        setStatus(arrayId, deviceId, type, STATUS_CYCLING_MODE, null);
    }

    /************************************************************************************
      * This method returns true if the failover status is set for the device
      * or its failover marker file exists.
      *  STATUS_FAILOVER = FAILOVER
      ************************************************************************************/
    public boolean isFailovered(String arrayId, String deviceId, int type)
    {
        // The map entry is checked first; the marker file covers a device whose state is absent
        // from the map.
        if (isTheStatus(arrayId, deviceId, type, STATUS_FAILOVER))
            return true;
        File f = new File(arrayId + deviceId + "_fo." + "d");
        return f.exists();
    }

    public String getFailoverUuid(String arrayId, String deviceId, int type)
    {
        return getStatusValue(arrayId, deviceId, type, STATUS_FAILOVER);
    }

    public String getTestFailoverUuid(String arrayId, String rcDeviceId, int type)
    {
        // Falls back to the create-volume state when no test-failover state exists; with "12;abc"
        // this returns "abc".
        String data =  getStatusValue(arrayId, rcDeviceId, type, STATUS_TEST_FAILOVER);
        String[] darray=null;
        if( data == null)
            data = getStatusValue(arrayId, rcDeviceId, type, STATUS_CREATE_VOLUME);
         darray=data.split(SEP_SUBVALUE);
         return darray[1];
    }

    public String getTestFailoverFCDeviceId(String arrayId, String rcDeviceId, int type)
    {
 		// Same lookup as getTestFailoverUuid but returns the part before ';', e.g. "12" from
 		// "12;abc".
 		String data =  getStatusValue(arrayId, rcDeviceId, type, STATUS_TEST_FAILOVER);
        String[] darray=null;
        if( data == null)
          data = getStatusValue(arrayId, rcDeviceId, type, STATUS_CREATE_VOLUME); 
        darray=data.split(SEP_SUBVALUE);
        return darray[0];
    }

    public void removeFailovered(String arrayId, String deviceId, int type)
    {
        // Clears both the recorded state and the marker file that setFailovered creates.
        removeStatus(arrayId, deviceId, type, STATUS_FAILOVER);
        File f = new File(arrayId + deviceId + "_fo." + "d");
        if (f.exists())
            f.delete();
    }

    public boolean isTestFailovered(String arrayId, String deviceId, int type)
    {
        return isTheStatus(arrayId, deviceId, type, STATUS_TEST_FAILOVER);
    }
    public boolean isCreateVolume(String arrayId, String deviceId, int type)
    {
        return isTheStatus(arrayId, deviceId, type, STATUS_CREATE_VOLUME);
    }

    public void removeTestFailovered(String arrayId, String deviceId, int type)
    {
        // Each removal is a separate locked read-modify-write, so the file is rewritten up to
        // twice.
        removeStatus(arrayId, deviceId, type, STATUS_TEST_FAILOVER);
        removeStatus(arrayId, deviceId, type, STATUS_CREATE_VOLUME);
        // Deletes a marker file named from the ids plus ".d", without the "_fo" part used for
        // failover markers.
        File f = new File(arrayId + deviceId + "." + "d");
        if (f.exists())
            f.delete();
    }

    public boolean isCyclingMode(String arrayId, String deviceId, int type)
    {
        return isTheStatus(arrayId, deviceId, type, STATUS_CYCLING_MODE);
    }

    public void setSynchronizing(String arrayId, String deviceId, int type, String time)
    {
        // The sync time string is stored as the state value and read back by getDeviceSyncTime.
        setStatus(arrayId, deviceId, type, STATUS_SYNC, time);
    }

    public void removeCyclingMode(String arrayId, String deviceId, int type)
    {
        removeStatus(arrayId, deviceId, type, STATUS_CYCLING_MODE);
    }

    public boolean isSynchronizing(String arrayId, String deviceId, int type)
    {
        return isTheStatus(arrayId, deviceId, type, STATUS_SYNC);
    }

    public boolean removeSynchronizing(String arrayId, String deviceId, int type)
    {
        return removeStatus(arrayId, deviceId, type, STATUS_SYNC);
    }

    public String getDeviceSyncTime(String arrayId, String deviceId, int type)
    {
        return getStatusValue(arrayId, deviceId, type, STATUS_SYNC);
    }

    /**
     * ("A1", "5", TYPE_RELATIONSHIP) gives "A1|5"; with TYPE_CONSISTENCY_GROUP it gives
     * "A1|5|CG;".
     */
    private String formatDeviceString(String arrayId, String deviceId, int type)
    {
        String devstr = arrayId + "|" + deviceId;
        if (type == TYPE_CONSISTENCY_GROUP)
            devstr += "|" + TAG_CONSISTENCY_GROUP;
        return devstr;
    }
  
    /**
     * The path in Constant.SRA_STATUS_FILE may be relative, in which case it resolves against the
     * working directory.
     */
    private File createStatusFileIfNotExists() throws Exception
    {
        File file = new File(Constant.SRA_STATUS_FILE);
        if (!file.exists())
            file.createNewFile();
        return file;
    }

    /**
     * Opens a new channel on every call; releaseStatusFileAccess closes it along with the lock.
     */
    private synchronized FileChannel acquireStatusFileAccess() throws Exception
    {
        // Opens a new read-write channel on every call; only releaseStatusFileAccess, through the
        // lock, closes it.
        File file = createStatusFileIfNotExists();
        FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
        return channel;        
    }

    /**
     * Releases the OS lock and then closes its channel; a null lock is ignored, so the finally
     * blocks can call this after a successful release.
     */
    private synchronized void releaseStatusFileAccess(FileLock fileLock)
    {
        try
        {
            if (fileLock != null)
            {
                fileLock.release();
                fileLock.channel().close();
            }
            fileLock=null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Logs only whether any state is recorded, not the entries themselves.
     */
    public void printStatus()
    {
        if (mapStatus.isEmpty())
            log.printDebug("No replication status information recorded.", "Info");
        else
            log.printDebug("There's replication status information recorded: ", "Info");
    }
}
