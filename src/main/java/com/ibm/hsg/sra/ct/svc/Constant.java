/*
 * Gathers the adapter's shared constants: provider names, remote-copy state codes and their
 * display names, volume kinds, array roles, and the paths of its settings and status files. When
 * the class loads, the install directory is derived from the URL the class file was loaded from.
 * The adapter name and UUID start from fixed defaults. If a file named info exists in that
 * directory and yields at least one byte, its content becomes the UUID and the install directory's
 * own name becomes the adapter name. Static fields initialise in declaration order, so the logger
 * precedes INSTALL_PATH, and both precede the static block that reads them.
 */
package com.ibm.hsg.sra.ct.svc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Constant {
    public static final String SRA_VERSION = "2.3.0.140112";
	public static final String SVC_MODEL_NAME = "IBM SAN Volume Controller";
	public static final String SVC_VENDOR_ID = "SVC Vendor";
	public static final String SVC_VENDOR = "IBM Corporation";
	public static final String REPLILCATION_SOFTWARE_NAME = "IBM SAN Volume Controller";

	public static final String DS_PROVIDER_NAME = "DS Open API CIM Server";
	public static final String ESS_PROVIDER_NAME = "ESS CIM Agent";
	public static final String SVC_PROVIDER_NAME = "SVC CIM Agent";
	public static final String SVCPEG_PROVIDER_NAME = "IBM System Storage SAN Volume Controller CIMOM";
	public static final String V7000_PROVIDER_NAME = "IBM Storwize V7000";
	public static final String SVCCIMOM_PROVIDER_NAME = "IBM SVC CIMOM";
	public static final String ITE_PROVIDER_NAME = "IBM Flex System V7000 CIMOM";

	public static final int RC_STATE_IDLING = 0;
	public static final int RC_STATE_IDLING_DISCONNECTED = 1;
	public static final int RC_STATE_CONSISTENT_SYNCHRONIZED = 2;
	public static final int RC_STATE_CONSISTENT_DISCONNECTED = 3;
	public static final int RC_STATE_CONSISTENT_STOPPED = 4;
	public static final int RC_STATE_INCONSISTENT_COPYING = 5;
	public static final int RC_STATE_INCONSISTENT_DISCONNECTED = 6;
	public static final int RC_STATE_INCONSISTENT_STOPPED = 7;
	public static final int RC_STATE_CONSISTENT_COPYING = 8;

	public static final int RC_SOURCE = 0;
	public static final int RC_NORMAL = 1;
	public static final int RC_TEST_FAILOVERED = 2;
	public static final int RC_FAILOVERED = 3;

	public static final int LUNMAP_KEY_DEVID = 0;
	public static final int LUNMAP_KEY_UUID = 1;

	/**
	 * Indexed by the RC_STATE_* codes above, so RC_STATE_CONSISTENT_STOPPED (4) gives "Consistent
	 * Stopped"; the codes and this array must stay in step.
	 */
	public static final String[] RC_STATE_NAME = { "Idling",
			"Idling Disconnnected", "synchronized", "Consistent Disconnected",
			"Consistent Stopped", "Inconsistent Copying",
			"InConsistent Disconnected", "Inconsistent Stopped",
			"Consistent Copying" };

	public static final int Standard_Volume = 0;
	public static final int ThinProvisioned_Volume = 1;
	public static final int Compressed_Volume = 2;

	public final static String REG_KEY_PATH = "conf/IBMSpectrumVirtualizeFamilySRA/sra.settings";

	public static final int ARRAY_ROLE_NONE = 0;
	public static final int ARRAY_ROLE_SOURCE = 1;
	public static final int ARRAY_ROLE_TARGET = 2;

	/**
	 * Indexed by the ARRAY_ROLE_* codes, so ARRAY_ROLE_TARGET (2) gives "Target".
	 */
	public static final String[] RoleNames = { "Unknown", "Source", "Target" };
	public static final String SRA_UUID;
	public static final String SRA_NAME;

	/**
	 * Must be declared before INSTALL_PATH, because getIntallPath logs through it while the class
	 * is still initialising.
	 */
	private static IBMLogger log = new IBMLogger("Constant");

	/**
	 * A throwaway instance is built only so getIntallPath can call getClass() on it.
	 */
	public static final String INSTALL_PATH = new Constant().getIntallPath();
	public static final String SRA_STATUS_FILE = INSTALL_PATH + File.separator
			+ "SRA-STATUS";
	/** Held by RemoteCopyStatus and SVCSRAStatus while they lock SRA_STATUS_FILE. */
	public static final Object SRA_STATUS_FILE_LOCK = new Object();

	static {
		String sraName = "IBM Storwize Family Storage Replication Adapter";
		String sraUUID = "38295F72-F7D0-4A0F-B8D4-FF9821AB2675";

		File debugFile = new File(INSTALL_PATH + File.separator + "info");
		if (debugFile.exists()) {
			log.printDebug("DebugFile exists, entering debug mode", "verbose");
			try {
				InputStream is = new FileInputStream(debugFile);
				byte[] buuid = new byte[100];
				// A single read of at most 100 bytes; whatever it returns is used as the UUID with
				// no trimming.
				int len = is.read(buuid, 0, buuid.length);
				if (len > 0) {
					sraUUID = new String(buuid, 0, len);
					// INSTALL_PATH ends with a separator, e.g. /opt/x/lib/, so cutting at the last
					// separator gives /opt/x/lib, and the next line keeps lib.
					sraName = INSTALL_PATH.substring(0, INSTALL_PATH.lastIndexOf(File.separatorChar));
					sraName = sraName.substring(sraName.lastIndexOf(File.separatorChar) + 1);
					log.printDebug("Entered debug mode!", "verbose");
				} else {
					log.printDebug( "No uuid defined in debug file, abort debug mode!", "Warn");
				}
			} catch (Exception e) {
				log.printDebug("No uuid defined in debug file, abort debug mode!", "Warn");
				e.printStackTrace();
			}
		}
		SRA_NAME = sraName;
		SRA_UUID = sraUUID;
	}

	public static void logSRANameVersion() {
		log.printDebug("SRA Name: [" + SRA_NAME + "] uuid: [" + SRA_UUID + "] version: [" + SRA_VERSION + "]", "Info");
	}

	/**
	 * Reads the URL of this class file. For a jar URL such as jar:file:/opt/x/lib/sra.jar!/..., it
	 * keeps the text from after the first slash up to the jar's directory, opt/x/lib/, turning %20
	 * back into spaces. For a class folder it keeps the part before the package path. The result
	 * gets a leading slash and platform separators, e.g. /opt/x/lib/.
	 */
	private String getIntallPath() {
		String clsName = this.getClass().getName().replace('.', '/');
		String clsPath = this.getClass()
				.getResource("/" + clsName + ".class").toString();
		int jarIndex = clsPath.indexOf(".jar");
		String ppath = null;
		if (jarIndex < 0) {
			// classes
			ppath = clsPath.substring(0, clsPath.indexOf(clsName));
			ppath = ppath.substring(ppath.indexOf('/') + 1);
		} else {
			// jar
			String jarPath = clsPath.substring(0, jarIndex);
			ppath = jarPath
					.substring(jarPath.indexOf('/') + 1, jarPath
							.lastIndexOf('/') + 1).replace("%20", " ");
		}
		ppath = "/" + ppath.replace('/', File.separatorChar);
		log.printDebug("Install Path: [" + ppath + "]", "Info");
		return ppath;
	}

	public static final int ACTION_TEST_FAILOVER_START = 0;
	public static final int ACTION_TEST_FAILOVER_STOP = 1;

	public static final String[] SUPPORTED_CIMOM_NAMES = {		
		SVC_PROVIDER_NAME,
		SVCPEG_PROVIDER_NAME,
		V7000_PROVIDER_NAME,
		SVCCIMOM_PROVIDER_NAME,
		ITE_PROVIDER_NAME,
		"IBM Storwize V3700 CIMOM",
		"IBM Storwize V3700",
		"IBM Storwize V330 CIMOM",
		"IBM Storwize V5000 CIMOM"
	};
}
