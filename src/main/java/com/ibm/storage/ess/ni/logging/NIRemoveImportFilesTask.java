package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * This removes old obsolete DSCLI import jar files.
 */
class NIRemoveImportFilesTask extends TimerTask {

    private static final Logger logger = NILoggerFactory.getLogger(NIFileMaintenanceThread.class);

    protected static final long     WAIT_TIME           = 15 * 60 * 1000;	// 15 min
    /**
     * 10*24*60*60*1000 = 864000000 ms, which still fits in an int before it is widened.
     */
    private static final long       MAX_RETENTION_TIME  = 10 * 24 * 60 * 60 * 1000;	// 10 Days
    protected static final int      ALLOWED_NUMS        = 2;            // Keep only the latest 2 files
    protected static final String   DSCLI_JAR_FILE      = "DSCLI.*\\.jar";

    public void run() {
        try {
            cleanupFolder(new File("/extra/var/essni/import/"));
        } catch (Throwable t) {
            logger.throwable(t);
        }
    }

    protected static void cleanupFolder(File dirToCleanup) {

        String[]    fileNames   = dirToCleanup.list();
        File        thisFile    = null;

        // This is the list of files to retain.
        List        keepList    = new ArrayList(ALLOWED_NUMS);

        for (int i=0; fileNames != null && i<fileNames.length; i++) {

            thisFile = new File(dirToCleanup + "/" + fileNames[i]);

            if (thisFile.isFile()) {
                // Max age exceeded
                if (System.currentTimeMillis() - thisFile.lastModified() > MAX_RETENTION_TIME) {
                    thisFile.delete();
                    continue;
                }

                if (Pattern.matches(DSCLI_JAR_FILE, fileNames[i])) {
                    // We need to check the time and store this for future
                    // reference.
                    if (keepList.size() < ALLOWED_NUMS) {
                        keepList.add(thisFile);
                    }
                    else {
                        // We need to identify if the current file was
                        // changed more recently than the last on in the
                        // list - if it was, delete one of the old guys.
                        File    markForDeletion = null;
                        // Newer files move to the front; whatever is left in thisFile afterwards
                        // is the file deleted.
                        for (int k=0; k<ALLOWED_NUMS; k++) {
                            if (thisFile.lastModified() > ((File) keepList.get(k)).lastModified()) {
                                // we have a new file in the keep list... flag the old one for
                                // deletion afterwards
                                markForDeletion = (File) keepList.remove(k);
                                keepList.add(0, thisFile);  // Add the new one.
                                thisFile = markForDeletion;
                            }
                        }
                        thisFile.delete();
                    }
                }
            }
            else if (thisFile.isDirectory()) {
                cleanupFolder(thisFile);
                // Delete the directory if it is now empty.
                if (thisFile.list().length == 0) {
                    thisFile.delete();
                }
            }
        }
    }
}
