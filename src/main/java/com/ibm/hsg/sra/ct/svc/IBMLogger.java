/*
 * Prints timestamped log lines to standard output, tagged with a module name and optionally a
 * method name. A single static threshold, shared by every instance and set by name through
 * setLogLevel, decides what prints: an entry prints when its level number is at most the
 * threshold. Level names map to their index in logLevelNames, and null or unknown names count as
 * warn.
 */
package com.ibm.hsg.sra.ct.svc;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IBMLogger {
	/**
	 * Each value equals the index of its name in logLevelNames; larger numbers are more verbose.
	 */
	public static final int LOG_NONE = 0;
	public static final int LOG_QUIET = 1;
	public static final int LOG_PANIC = 2;
	public static final int LOG_ERROR = 3;
	public static final int LOG_WARN = 4;
	public static final int LOG_INFO = 5;
	public static final int LOG_VERBOSE = 6;
	public static final int LOG_TRIVIA = 7;

	enum Color {
		BLACK("\u001B[0;30m"), RED("\u001B[0;31m"), GREEN("\u001B[0;32m"), YELLOW(
				"\u001B[0;33m"), BLUE("\u001B[0;34m"), MAGENTA("\u001B[0;35m"), CYAN(
				"\u001B[0;36m");

		private final String code;

		private Color(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}
	}

	public final static String[] logLevelNames = { "none", "quiet", "panic",
			"error", "warn", "info", "verbose", "trivia" };

	private SimpleDateFormat formatter;
	private String moduleName;
	private String threadName;

	/**
	 * Starts at panic (2), so a "warn" entry (4) is dropped until setLogLevel raises the
	 * threshold.
	 */
	private static int logLevel = LOG_PANIC;

	public IBMLogger(String modName) {
		moduleName = modName;
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S");
	}

	/**
	 * Matches case-insensitively, so "Info" gives 5, while null or an unlisted name such as
	 * "debug" gives LOG_WARN.
	 */
	private static int getLevel(String loglevel) {
		if (loglevel == null) {
			return LOG_WARN;
		}

		for (int i = 0; i < logLevelNames.length; i++) {

			if (loglevel.equalsIgnoreCase(logLevelNames[i])) {
				return i;
			}
		}

		return LOG_WARN;
	}

	private static String getLevelString(int level) {
		if (level > 0 && level < logLevelNames.length)
			return logLevelNames[level];
		else
			return logLevelNames[logLevelNames.length - 1];
	}

	public static void setLogLevel(String loglevel) {
		logLevel = getLevel(loglevel);
	}

	/**
	 * The parameter shadows the static threshold, hence the IBMLogger.logLevel qualifier. Returns
	 * 1 only if printing throws, otherwise 0.
	 */
	public int printDebug(String logEntry, int logLevel) {
		try {
			if (logLevel <= IBMLogger.logLevel) {
				System.out.println(TimeStamp() + ":[" + logLevel
						+ "]Executing Module[ " + moduleName + " ]" + logEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;

	}

	/**
	 * The bracketed tag shows the level name exactly as passed, while the threshold test uses its
	 * parsed number.
	 */
	public int printDebug(String logEntry, String logLevel) {
		try {
			int ll = getLevel(logLevel);
			if (ll <= IBMLogger.logLevel) {
				System.out.println(TimeStamp() + ":[" + logLevel
						+ "]Executing Module[ " + moduleName + " ]" + logEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;

	}

	public int printDebug(String logEntry, String logLevel, String methodName) {
		try {
			int ll = getLevel(logLevel);
			if (ll <= IBMLogger.logLevel) {
				System.out.println(TimeStamp() + ":[" + logLevel
						+ "]Executing Module[ " + moduleName + "." + methodName
						+ " ]" + logEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;

	}

	private String TimeStamp() {
		Date currentTime_1 = new Date();
		return formatter.format(currentTime_1);
	}
}
