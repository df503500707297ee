package com.ibm.hsg.sra.ct.controller;

import java.io.File;
import java.io.FilenameFilter;

public class CTFolderFilter implements FilenameFilter{
	/**
	 * Accepts every entry when dir itself is a directory; the entry name is never checked.
	 */
	public boolean accept(File dir, String name) {
		return dir.isDirectory();
	}

}
