package com.ibm.hsg.sra.ct.controller;

import java.io.File;
import java.io.FilenameFilter;

public class CTFolderFilter implements FilenameFilter{
	/**
	 * Accepts an entry only when the named entry within dir is itself a directory.
	 */
	public boolean accept(File dir, String name) {
		return new File(dir, name).isDirectory();
	}

}
