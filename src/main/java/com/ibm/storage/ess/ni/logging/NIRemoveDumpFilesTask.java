package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;

/**
 * This task job deletes old dump files, keeping only the newest few of each kind
 */
class NIRemoveDumpFilesTask extends TimerTask {

    private static final Logger logger = NILoggerFactory.getLogger(NIFileMaintenanceThread.class);

    protected static final long     WAIT_TIME       = 5 * 60 * 1000;	// 5 min
    /**
     * Each entry is the number kept for the prefix at the same position in FilesToRemove, so both
     * arrays must be the same length.
     */
    private static final int[]     NUM_ALLOWED_DUMPS = {2, 2, 2, 2};
    private static final String[]  FilesToRemove    = {"heapdump", "javacore", "Snap", "core"};

    private String              logDirectory        = null;


    /**
     * Instantiates this task
     */
    NIRemoveDumpFilesTask() {
        logger.debug_general("Created");
    }

    /**
     * performs this task
     */
    public void run() {

        try {
            logDirectory = getLoggingDir();

            // list() returns null when the path is not a readable directory.
            String[] fileNames = (new File(logDirectory)).list();

            if (fileNames == null) {
                // Log an error if the directory cannot be listed:
                logger.error("Invalid Logging Directory \"" + logDirectory + "\" found in System property \"com.ibm.storage.ess.ni.logging.LogDir\"");
                return;
            }

            for (int i=0; i<FilesToRemove.length; i++) {

                List dumps = new ArrayList();
                // A list of files must be formed based on the string "FilesToRemove[i]":
                for (int k=0; k<fileNames.length; k++) {
                    // Matching is by prefix, so a name such as "core" also matches any other file
                    // that begins with it.
                    if (fileNames[k].startsWith(FilesToRemove[i])) {
                        dumps.add(new File(logDirectory + "/"+fileNames[k]));
                    }
                }

                // Sort the files from oldest to newest.
                Collections.sort(dumps, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        File    file1   = (File) o1;
                        File    file2   = (File) o2;

                        if (file1.lastModified() == file2.lastModified()) return 0;
                        else if (file1.lastModified() < file2.lastModified()) return -1;
                        else return 1;
                    }
                });

                // Delete old files as needed.
                while (dumps.size() > NUM_ALLOWED_DUMPS[i]) {
                    File fileToDelete = (File) dumps.get(0);
                    fileToDelete.delete();
                    dumps.remove(fileToDelete);
                }
            }

        } catch (Throwable t) {
            logger.throwable(t);
        }
    }

    /**
     * This method returns the location of the logging directory
     */
    private String getLoggingDir() {
        // Uses the first registered handler; with none, or one without a name, the exception is
        // caught and logged in run().
        String  fname   = ((NIFileHandler) NIFileHandler.getHandlers().get(0)).getFilename();

        // A path without "/" makes lastIndexOf return -1 and substring throws.
        return fname.substring(0, fname.lastIndexOf("/"));

    }
}
