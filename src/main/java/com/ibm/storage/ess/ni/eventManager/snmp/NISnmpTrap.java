package com.ibm.storage.ess.ni.eventManager.snmp;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An SNMP trap the console sends: a name, a code and the text that toString renders.
 */
public abstract class NISnmpTrap implements Serializable {

	private static final long serialVersionUID = 1L;

	protected static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z").format(date);
	}

	/**
	 * @param mtms machine type, model and serial, such as <code>2107-961*7512340</code>
	 * @return the model: the letters and digits after the first dash
	 */
	protected static String extractModelNumber(String mtms) {
		// With no dash, indexOf gives -1 and start becomes 0, so the model is read from the
		// beginning.
		int start = mtms.indexOf('-') + 1;
		int end = start;
		// For 2107-961*7512340 this stops at the asterisk and returns 961.
		while (end < mtms.length() && Character.isLetterOrDigit(mtms.charAt(end))) {
			end++;
		}
		return mtms.substring(start, end);
	}

	/**
	 * @return the address of the console that sends the trap
	 */
	protected static String getHmcIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "unknown";
		}
	}
}
