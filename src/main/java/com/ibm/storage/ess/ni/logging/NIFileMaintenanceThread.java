package com.ibm.storage.ess.ni.logging;

import java.util.Timer;

/**
 * This thread controls the housekeeping activities for old/expired
 * log files
 */
public class NIFileMaintenanceThread {

    private static Timer taskTimer = null;

    private NIFileMaintenanceThread() {
        super();
    }

    /**
     * This kicks off the timer thread which controls the deletion
     * of files that have become old in the time period specified.
     */
    public static void start() {

        // Calling start again cancels the previous timer first, so tasks are never scheduled
        // twice.
        if (taskTimer != null) {
            taskTimer.cancel();
        }

        // A daemon timer does not keep the JVM running on its own.
        taskTimer = new Timer(true);

        // DUMP/Core files
        taskTimer.scheduleAtFixedRate(new NIRemoveDumpFilesTask(), 300000, 300000);

        // Statesave files
        taskTimer.scheduleAtFixedRate(new NIRemoveStatesaveFilesTask(), 600000, 600000);

        // import files
        taskTimer.scheduleAtFixedRate(new NIRemoveImportFilesTask(), 900000, 900000);
    }

    /**
     * This stops the timer thread controlling the maintenance
     */
    public static void stop() {

        if (taskTimer != null) taskTimer.cancel();
    }

    /**
     * This will forcefully cause each maintenance thread to run, thus
     * forcing maintenance actions to occur synchronously by the calling thread
     * rather than wait until the regularly scheduled timed interval.
     */
    public static void runTasksImmediately() {

        // These tasks run on the calling thread and do not touch the schedule.
        NIRemoveDumpFilesTask   dumpTask = new NIRemoveDumpFilesTask();
        dumpTask.run();

        NIRemoveStatesaveFilesTask  ssTask = new NIRemoveStatesaveFilesTask();
        ssTask.run();

        NIRemoveImportFilesTask importTask = new NIRemoveImportFilesTask();
        importTask.run();
    }
}
