/*
 * Maps a short query name to a property key, then reads that key's value from the sra.settings
 * file under the working directory's conf folder. Every read opens and parses the file again, so
 * edits to it show on the next call. The boolean and int readers build on readStringParam and turn
 * its null or bad results into fixed fallback values instead of exceptions.
 */
package com.ibm.hsg.sra.ct.svc;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

public class ParamQuery {
	private static final String SRA_PT_QUERY = "protectTarget";
	private static final String SRA_TestPool_QUERY = "testMDiskGroupID";
	private static final String SRA_RecoveryPool_QUERY = "recoveryMDiskGroupID";
	private static final String SRA_PRECONFIG_QUERY = "preconfiguredEnv";
	private static final String SRA_PS_QUERY = "protectSource";
	private static final String SRA_SP_QUERY = "sourceMDiskGroupID";
	private static final String SRA_VT_QUERY = "volumeType";

	public String readStringParam(String queryStr) {
		String resultStr = null;
		String inputStr = null;
		try {

			// Each check compares against the constant's own name, ignoring case, so
			// "sra_pt_query" picks the key "protectTarget". An unknown name leaves inputStr null,
			// and getProperty(null) then throws inside the try, so null is returned.
			if (queryStr.compareToIgnoreCase("SRA_PT_QUERY") == 0) {
				inputStr = SRA_PT_QUERY;
			}
			if (queryStr.compareToIgnoreCase("SRA_TestPool_QUERY") == 0) {
				inputStr = SRA_TestPool_QUERY;
			}
			if (queryStr.compareToIgnoreCase("SRA_RecoveryPool_QUERY") == 0) {
				inputStr = SRA_RecoveryPool_QUERY;
			}
			if (queryStr.compareToIgnoreCase("SRA_PRECONFIG_QUERY") == 0) {
				inputStr = SRA_PRECONFIG_QUERY;
			}
			if (queryStr.compareToIgnoreCase("SRA_PS_QUERY") == 0) {
				inputStr = SRA_PS_QUERY;
			}
			if (queryStr.compareToIgnoreCase("SRA_SP_QUERY") == 0) {
				inputStr = SRA_SP_QUERY;
			}
			if (queryStr.compareToIgnoreCase("SRA_VT_QUERY") == 0) {
				inputStr = SRA_VT_QUERY;
			}

			// Any failure here, such as a missing settings file, is swallowed and the method
			// returns null.
			Properties prop = new Properties();
			Reader r = new FileReader(
					"conf/IBMSpectrumVirtualizeFamilySRA/sra.settings");
			prop.load(r);
			r.close();
			resultStr = prop.getProperty(inputStr);
		} catch (Exception e) {
		}
		return resultStr;
	}

	/**
	 * A missing key gives null, which throws on toLowerCase, so the stack trace is printed and
	 * false is returned.
	 */
	public boolean readBooleanData(String key) {
		try {
			String bs = readStringParam(key);
			return Boolean.parseBoolean(bs.toLowerCase());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public int readIntData(String key) {
		int i = -1;
		try {
			String str = this.readStringParam(key);
			// Only plain digits parse: "12" gives 12, while "-3" or "" gives 0. "99999999999"
			// passes the check, but parseInt overflows, so i keeps -1.
			if (str != null && str.matches("[0-9]+")) {
				i = Integer.parseInt(str);
			} else {
				i = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return i;
	}
}
