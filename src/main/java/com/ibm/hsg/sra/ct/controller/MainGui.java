package com.ibm.hsg.sra.ct.controller;

/**
 * Starts the check tool. The arguments are the configuration file and the storage type (0 for
 * Gui.STORAGE_TYPE_SVC, 1 for Gui.STORAGE_TYPE_DS8000); they are handed to Gui._main, which shows
 * the window and returns when it is closed.
 */
public class MainGui {

	public static void main(String[] args) {
		Gui._main(args);
	}
}
