package com.ibm.hsg.sra.ct.controller;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose names end with "." plus the extension given to the constructor,
 * ignoring case.
 */
public class CTScriptNameFilter implements FilenameFilter {
	private String suffix;

	public CTScriptNameFilter(String extension) {
		// Lowercased once here, so "sh" accepts both "run.sh" and "RUN.SH".
		suffix = "." + extension.toLowerCase();
	}

	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(suffix);
	}

}
