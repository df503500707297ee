package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.FormattedLogEntry;
import com.ibm.storage.ess.logging.Formatter;
import com.ibm.storage.ess.logging.LogEntry;
import com.ibm.storage.ess.logging.ThrowableLogEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class formats log messages.
 */
public class NIFormatter implements Formatter {

	/**
	 * This format instance is shared and SimpleDateFormat is not thread-safe, so format
	 * calls are synchronized on this instance.
	 */
	protected static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:S");


	/**
	 * This method formats a log entry message.
	 * @param   entry    The LogEntry to be formatted
	 */
	public FormattedLogEntry format(LogEntry entry) {

		if (entry instanceof ThrowableLogEntry) {
			return format((ThrowableLogEntry) entry);
		}

		StringBuffer logEntry		= new StringBuffer();
		StringBuffer logEntryTmp	= new StringBuffer();

		// Formatter:  "[Priority](padded to 21 chars) Classname.Methodname()\n [yyyy/MM/dd HH:mm:ss:S] "Message" {data.class: data.toString}"
		logEntry.append("[").append(entry.getLevel()).append("]");
		// The header is padded with spaces to 21 characters so that class names line up.
		while (logEntry.length() <= 20) {
			logEntry.append(" ");	// The level of indentation is based on the length of the level name.
		}
		logEntry.append(" ").append(entry.getClassName()).append(".");
		logEntry.append(entry.getMethodName()).append("()");
		logEntry.append("\n");  // Newline

		// Now for the actual entry....
		logEntryTmp.append(" [").append(formatDate(new Date(entry.getTimeStamp()))).append("]");
		logEntryTmp.append(" \"").append(entry.getMessage()).append("\"");

		// Dump all data objects to the logfile
		Object[]	data		= entry.getData();
		for (int i=0; i<data.length; i++) {
			if (data[i] == null) continue;

			logEntryTmp.append(" ").append(data[i].getClass().getName()).append(": ");
			logEntryTmp.append(data[i]);
		}

		// If an entry is too long, then split it up.
		while (logEntryTmp.length() > 1023) {
			logEntry.append(logEntryTmp.substring(0, 1023)).append("\n");
			logEntryTmp.delete(0, 1023);
		}
		logEntry.append(logEntryTmp.toString());

		return new NIStringFormattedLogEntry(logEntry.toString(), logEntry.length());
	}

	protected FormattedLogEntry format(ThrowableLogEntry entry) {

		StringBuffer logEntry = new StringBuffer();

		logEntry.append("[").append(entry.getLevel()).append("]");
		while (logEntry.length() <= 20) {
			logEntry.append(" ");	// The level of indentation is based on the length of the level name.
		}

		// Now for the actual entry....
		logEntry.append(" [").append(formatDate(new Date(entry.getTimeStamp())));
		logEntry.append("]\n");

		// Write out the stack trace of the throwable object.
		logEntry.append(getStackTrace(entry.getThrowable()));

		// The stack trace is not split, so a long trace stays as it is.
		return new NIStringFormattedLogEntry(logEntry.toString(), logEntry.length());
	}

	protected static String formatDate(Date date) {
		synchronized (sdf) {
			return sdf.format(date);
		}
	}

	private String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		// A ThrowableLogEntry with a null throwable throws a NullPointerException here.
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
