/*
 * Computes process-wide constants once, in a static initializer that runs when the class is first
 * loaded. These are the install directory, derived from where this class file was loaded, the
 * status and lock file paths under it, and the adapter's name and UUID. If a file named debug
 * exists in the install directory, its first bytes (at most 100) replace the UUID and the name
 * becomes the last directory name of the install path. An empty or unreadable debug file keeps the
 * default name and UUID.
 */
package com.ibm.hsg.sra.ct.ds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Constant {
	public final static String SRA_VERSION = "2.3.0";
	public final static String SRA_UUID;
	public final static String SRA_NAME;
	public final static String INSTALL_PATH;          //the installation path of SRA
	public final static String SRA_RC_INFO_FILE;      //the return code file for SRA execution 
	public final static String SRA_LOCK_FILE;
	/**
	 * Bit flags; SRA_SUPPORT_ALL is their OR, 0x3.
	 */
	public final static int SRA_SUPPORT_MM = 0x00000001;
	public final static int SRA_SUPPORT_GM = 0x00000002;
	public final static int SRA_SUPPORT_ALL = 
		SRA_SUPPORT_MM |
		SRA_SUPPORT_GM;
	public final static String REG_KEY_PATH = "\"HKLM\\Software\\IBM Corporation\\IBM DS8000 Storage Replication Adapter\"";
	/**
	 * Declared before the static block, and static initializers run in textual order, so the
	 * logger already exists when the block logs.
	 */
	private static Logger log = new Logger("Constant");
	
	static{
		// An instance is built because getIntallPath relies on this.getClass(). INSTALL_PATH must
		// be set first because the two file paths and the debug check below build on it.
		INSTALL_PATH = new Constant().getIntallPath();
		SRA_RC_INFO_FILE = INSTALL_PATH + File.separator + "SRA-STATUS";
		SRA_LOCK_FILE = INSTALL_PATH + File.separator + "lockfile.lock";
		
		String uuid = "4F2D4D84-CF7F-4E8F-B9A4-2C6777FBA388";
		String name = "IBM DS8000 Storage Replication Adapter";

		File debugFile = new File( INSTALL_PATH + File.separator + "debug");
		if (debugFile.exists()){
			log.printInfo("DebugFile exists, entering debug mode");
        	//load uuid from file
        	//debug file is present. Code is in private development mode. 
        	//so use a different uuid and sra name
        	InputStream is = null;
	        try {
	        	is = new FileInputStream (debugFile);
	        	byte[] buuid = new byte[100];
	        	// A single read of at most 100 bytes; the bytes are decoded with the platform
	        	// default charset, and any trailing newline stays part of the UUID.
	        	int len = is.read(buuid,0,buuid.length); 
	        	if(len>0){
	        		uuid = new String(buuid, 0, len);
	        		// INSTALL_PATH ends with a separator, so cutting at the last one drops it and
	        		// the next step keeps the final directory name; for example /opt/x/sra/ gives
	        		// sra.
	        		name = INSTALL_PATH.substring(0, INSTALL_PATH.lastIndexOf(File.separatorChar));
	        		name = name.substring(name.lastIndexOf(File.separatorChar) + 1);
	        		log.printInfo("Entered debug mode!");
	        	}else{
	        		log.printWarn("No uuid defined in debug file, abort debug mode!");
	        	}
	        } catch (Exception e) {
	        	log.printWarn("No uuid defined in debug file, abort debug mode!");
	        	e.printStackTrace();
	        } finally {
	        	if(null != is){
	        		try {
						is.close();
					} catch (IOException e) {
						log.printError(e.getMessage());
					}
	        	}
	        }
		}
        
		// Blank final statics must be assigned exactly once on every path, hence the locals and
		// the assignment after the debug handling.
		SRA_NAME = name;
		SRA_UUID = uuid;
		
		log.printInfo("SRA Name: [" + SRA_NAME + "] uuid: [" + SRA_UUID + "]");
	}
    
    private String getIntallPath(){
    	String ppath = null;
    	
    	//get the path of this class file:
    	String clsName = this.getClass().getName().replace('.', '/');
    	// The resource URL has the form file:/dir/com/.../Constant.class for a plain class file or
    	// jar:file:/dir/name.jar!/com/.../Constant.class for a jar.
    	String clsPath = this.getClass().getResource("/" + clsName + ".class").toString();
    	int jarMarkLoc = clsPath.indexOf(".jar");
    	
    	if ( jarMarkLoc < 0 ){
    		ppath = clsPath.substring(0, clsPath.indexOf(clsName));
    		// Drops the URL scheme up to and including the first slash, leaving the directory
    		// above the package tree with its trailing slash.
    		ppath =  ppath.substring(ppath.indexOf('/') + 1);
    	} else {
    		String jarPath = clsPath.substring(0, jarMarkLoc);
    		// Keeps the jar's directory with its trailing slash and drops the scheme prefix and
    		// the jar name; %20 is then turned back into a space.
    		ppath = jarPath.substring(jarPath.indexOf('/') + 1, jarPath.lastIndexOf('/') + 1);
    		ppath = ppath.replace("%20", " ");
    	}

		// Puts back the leading '/' of a Unix path cut off above; a Windows path starts with its drive.
		if (File.separatorChar == '/')
			ppath = "/" + ppath;
		ppath = ppath.replace('/', File.separatorChar);

    	log.printInfo("Install Path: [" + ppath + "]");
    	
    	return ppath;
    }
}
