/*
 * Prints timestamped lines tagged with the module name to standard output, filtered by one
 * threshold shared by every instance. Levels are small integers where a lower number means more
 * severe. An entry prints when its level is at or below the threshold, which setLogLevel sets from
 * a name such as "warn". The printX helpers each pick a fixed level. Every print returns 0, or 1
 * if building or printing the line threw.
 */
package com.ibm.hsg.sra.ct.ds;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Subclass of java.util.logging.Logger defining log forms and levels.
 *
 */

public class Logger extends java.util.logging.Logger {

    private SimpleDateFormat formatter;
    private String moduleName;

    /**
     * Each level number equals the index of its name in logLevelNames, which getLevel and
     * getLevelString rely on.
     */
    public static final int LOG_NONE = 0;
    public static final int LOG_QUIET = 1;
    public static final int LOG_PANIC = 2;
    public static final int LOG_ERROR = 3;
    public static final int LOG_WARN = 4;
    public static final int LOG_INFO = 5;
    public static final int LOG_VERBOSE = 6;
    public static final int LOG_TRIVIA = 7;
    public static final String[] logLevelNames = {
        "none", "quiet", "panic", "error", "warn", "info", "verbose", "trivia"
    };

    /**
     * Static, so setLogLevel changes filtering for every Logger; the default lets every named
     * level through.
     */
    private static int logLevel = LOG_TRIVIA;

    private PrintStream psLog;

    public Logger(String modName) {
        // No resource bundle name is passed; output from this class goes to System.out rather than
        // through logging handlers.
        super(modName, null);
        
        moduleName = modName;
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        
    }

    
    public static void setLogLevel(String loglevel) {
    	logLevel = getLevel(loglevel);
    }

    /**
     * Prints the entry if the given level is enabled.
     * @param logEntry
     * @param logLevel
     * @return 0 on success, 1 on failure
     */
    public int printLog(String logEntry, int logLevel) {

        try {

            // For example, with the threshold at warn (4), an error entry (3) prints and an info
            // entry (5) does not.
            if (logLevel <= Logger.logLevel) {
                System.out.println (
                    "[ " + TimeStamp() + " " + moduleName + " " +
                    getLevelString(logLevel) + " ] " + logEntry);
            }

            return (0);

        } catch (Exception e) {
            e.printStackTrace();
            return (1);
        }

    }
    
    public int printLog(String logEntry, String lvString) {

        try {
            // A null or unknown level name counts as warn for filtering, yet the caller's own
            // string is what appears in the printed line.
            int logLevel = getLevel(lvString);
            if (logLevel <= Logger.logLevel) {
                System.out.println (
                    "[ " + TimeStamp() + " " + moduleName + " " +
                    lvString + " ] " + logEntry);
            }

            return (0);

        } catch (Exception e) {
            e.printStackTrace();
            return (1);
        }

    }

    public int printQuiet(String logEntry) {
        return printLog (logEntry, LOG_QUIET);
    }

    public int printPanic(String logEntry) {
        return printLog (logEntry, LOG_PANIC);
    }

    public int printError(String logEntry) {
        return printLog (logEntry, LOG_ERROR);
    }

    public int printWarn(String logEntry) {
        return printLog (logEntry, LOG_WARN);
    }

    public int printInfo(String logEntry) {
        return printLog (logEntry, LOG_INFO);
    }

    public int printVerbose(String logEntry) {
        return printLog (logEntry, LOG_VERBOSE);
    }

    public int printTrivia(String logEntry) {
        return printLog (logEntry, LOG_TRIVIA);
    }

    private String TimeStamp() {
        Date currentTime = new Date();
        return formatter.format(currentTime);
    }
    
    private static int getLevel(String loglevel){
    	// Matching ignores case; null or an unrecognised name falls back to LOG_WARN.
    	if(loglevel == null)
    		return LOG_WARN;
    	for (int i = 0; i < logLevelNames.length; i ++){
    		if (loglevel.equalsIgnoreCase(logLevelNames[i]))
    			return i;
    	}
    	return LOG_WARN;
    }

    private static String getLevelString(int level){
    	// Level 0 and any number outside 1 to 7 are labelled "trivia".
    	if (level > 0 && level < logLevelNames.length )
    		return logLevelNames[level];
    	return logLevelNames[logLevelNames.length - 1];
    }
}
