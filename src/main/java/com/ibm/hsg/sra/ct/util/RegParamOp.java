package com.ibm.hsg.sra.ct.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the adapter settings stored as values under one registry key, by running
 * "reg query &lt;key&gt; /v &lt;name&gt;" and taking the value from its output line
 * "    &lt;name&gt;    REG_SZ|REG_DWORD    &lt;value&gt;". The command is taken from the system
 * property sra.reg.command (default "reg"). Every read runs the command again; a value that is
 * missing, or a command that fails, reads as "", false or 0.
 */
public class RegParamOp {
	private final String key;

	/**
	 * @param key
	 *            the registry key, optionally wrapped in double quotes as on a command line
	 */
	public RegParamOp(String key) {
		// ProcessBuilder passes arguments unchanged with no shell to strip quotes, so they are
		// removed here.
		this.key = key.replace("\"", "");
	}

	public boolean isPreconfigured() {
		// Any nonzero value, negative included, counts as true.
		return readInt("PreConfigured") != 0;
	}

	public boolean isTPCR() {
		return readInt("TPCR") != 0;
	}

	public boolean isSEVMode() {
		return readInt("SEVMode") != 0;
	}

	public boolean isBackupTargetVolume() {
		return readInt("BackupTargetVolume") != 0;
	}

	/**
	 * Extent pool name such as "P3", or "" when not set.
	 */
	public String readTestExtPool() {
		return readString("TestExtPool");
	}

	public String readRecoveryExtPool() {
		return readString("RecoveryExtPool");
	}

	public int readSupportType() {
		return readInt("SupportType");
	}

	public int readStorageCommandTimeOutSecs() {
		return readInt("StorageCommandTimeOutSecs");
	}

	/**
	 * REG_DWORD values are printed as "0x" hex; anything that is not a number reads as 0.
	 */
	private int readInt(String name) {
		String value = readString(name);
		try {
			if (value.toLowerCase().startsWith("0x"))
				return (int) Long.parseLong(value.substring(2), 16);
			// A missing value is "", which fails to parse and reads as 0.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String readString(String name) {
		String value = "";
		try {
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("sra.reg.command", "reg"), "query",
					key, "/v", name);
			// Stderr is merged so one reader drains both, and the process cannot stall on a full
			// error pipe.
			pb.redirectErrorStream(true);
			Process p = pb.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit of 3 keeps spaces inside the value: "TestExtPool  REG_SZ  P3 a" yields
				// "P3 a".
				String[] fields = line.trim().split("\\s+", 3);
				// The name matches regardless of case; if several lines match, the last one wins.
				if (fields.length == 3 && fields[0].equalsIgnoreCase(name) && fields[1].startsWith("REG_"))
					value = fields[2].trim();
			}
			reader.close();
			// A nonzero exit, such as for a missing value, discards anything read.
			if (p.waitFor() != 0)
				value = "";
		} catch (Exception e) {
			value = "";
		}
		return value;
	}
}
