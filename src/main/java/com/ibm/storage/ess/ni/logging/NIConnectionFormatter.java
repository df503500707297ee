package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.FormattedLogEntry;
import com.ibm.storage.ess.logging.LogEntry;
import com.ibm.storage.ess.logging.ThrowableLogEntry;

import java.util.Date;

/**
 * This class formats log messages as a timestamp followed by a comma and the message.
 */
public class NIConnectionFormatter extends NIFormatter {

    public FormattedLogEntry format(LogEntry entry) {

        // Throwable entries go to the inherited stack-trace layout, so none of the timestamp-comma
        // form below applies to them.
        if (entry instanceof ThrowableLogEntry) {
            return format((ThrowableLogEntry) entry);
        }

        StringBuffer logEntry       = new StringBuffer();
        StringBuffer logEntryTmp    = new StringBuffer();

        // Formatter:  "yyyy/MM/dd HH:mm:ss:S,Message {data.class: data.toString}"
        logEntryTmp.append("").append(formatDate(new Date(entry.getTimeStamp()))).append(",");
        logEntryTmp.append(entry.getMessage());
        // Dump all data objects to the logfile
        Object[]    data        = entry.getData();
        // A null data array would throw here; null elements are skipped without any separator.
        for (int i=0; i<data.length; i++) {
            if (data[i] == null) continue;

            logEntryTmp.append(" ").append(data[i].getClass().getName()).append(": ");
            logEntryTmp.append(data[i]);
        }

        // If an entry is too long, then split it up.
        while (logEntryTmp.length() > 1023) {
            // Each chunk is exactly 1023 characters plus a newline, so a 2500 character body
            // becomes 1023, 1023 and 454 characters on three lines.
            logEntry.append(logEntryTmp.substring(0, 1023)).append("\n");
            logEntryTmp.delete(0, 1023);
        }
        logEntry.append(logEntryTmp.toString());

        // The size passed on counts characters, including the inserted newlines, not encoded
        // bytes.
        return new NIStringFormattedLogEntry(logEntry.toString(), logEntry.length());
    }
}
