/*
 * Prints messages to standard output, looking up the message text by code in props and, in the
 * overloads that take values, filling it in with String.format.
 */
package com.ibm.hsg.sra.ct.controller;

import java.util.Properties;

public class ResultCollector {
	/**
	 * Starts empty. A code with no entry gives null, which println prints as "null" and which
	 * String.format rejects with NullPointerException.
	 */
	Properties props = new Properties();
	
	public void log(String message) {
		System.out.println(message);
	}

	public void info(final String errorCode, final Object... values) {
		System.out.println(String.format(props.getProperty(errorCode), values));
	}

	public void info(String errorCode) {
		System.out.println(props.getProperty(errorCode));
	}

	public void warn(final String errorCode, final Object... values) {
		System.out.println(String.format(props.getProperty(errorCode), values));
	}

	public void warn(String errorCode) {
		System.out.println(props.getProperty(errorCode));
	}

	public void error(final String errorCode, final Object... values) {
		
		System.out.println(String.format(props.getProperty(errorCode), values));
	}

	public void error(String errorCode) {
		System.out.println(props.getProperty(errorCode));
	}
}
