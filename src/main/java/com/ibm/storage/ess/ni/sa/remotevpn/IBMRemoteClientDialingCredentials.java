/*
 * Builds the remote client's dialing settings and keeps the most recent result in a static field.
 * These settings are a country, an account, a user, a password and two address/port pairs.
 * updateSystemDialingCredentials first reads modem_credential.properties in the etc directory and
 * keeps its values only when its manualOverride key is true. Otherwise generateProperties works
 * out a country from the modem phone numbers and looks up account and address data for it in three
 * list files. It then rewrites the properties file and returns the new values. Any key still
 * absent falls back to a built-in default.
 */
package com.ibm.storage.ess.ni.sa.remotevpn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

public class IBMRemoteClientDialingCredentials {

	/**
	 * Read for the manualOverride flag and, when no override is set, overwritten by
	 * generateProperties with freshly derived values.
	 */
	public final static String MODEM_PROPERTY_FILE_NAME = IBMRemoteUtilities
			.getEtcDirectoryName()
			+ File.separator
			+ "modem_credential.properties";

	/**
	 * Each line is comma-separated and starts with a country code; generateProperties needs at
	 * least five fields and uses fields 1, 2 and 4.
	 */
	static final String DASD_GROUP_LIST_FILE_NAME = IBMRemoteUtilities
			.getEtcDirectoryName()
			+ File.separator
			+ "DASDGRP.LIST";
	/**
	 * Each line starts with a country code; generateProperties needs at least ten fields and uses
	 * fields 4 to 7 as two address/port pairs.
	 */
	static final String COUNTRY_LIST_FILE_NAME = IBMRemoteUtilities
			.getEtcDirectoryName()
			+ File.separator
			+ "CNTRY.LIST";
	/**
	 * Each line holds a phone number somewhere after its first field, which is the country code.
	 */
	static final String PHONE_LIST_FILE_NAME = IBMRemoteUtilities
	.getEtcDirectoryName() + File.separator + "PHONE.LIST";

	/**
	 * Set only at the end of updateSystemDialingCredentials, so it stays null until that method
	 * has run once.
	 */
	static IBMRemoteClientDialingCredentials SYSTEM_CREDENTIALS;

	/**
	 * Returns the last built object without rebuilding it, so callers see file changes only after
	 * updateSystemDialingCredentials runs again.
	 */
	public static IBMRemoteClientDialingCredentials getSystemDialingCredentials() {
		return SYSTEM_CREDENTIALS;
	}

	public static IBMRemoteClientDialingCredentials updateSystemDialingCredentials() {

		IBMRemoteUtilities.getLog().info(
				" updateSystemDialingCredentials - ENTRY");

		IBMRemoteClientDialingCredentials creds = new IBMRemoteClientDialingCredentials();

		// Decides below whether the loaded file is kept or replaced by generated values.
		boolean manualOverride = false;

		Properties prop = new Properties();

		File configFile = new File(MODEM_PROPERTY_FILE_NAME);
		if (configFile.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(MODEM_PROPERTY_FILE_NAME);
				prop.load(is);
				final String ovString = prop.getProperty(MANUAL_OVERRIDE_KEY);

				// The stored value is lowercased before the comparison, so "TRUE" or "True" also
				// count; a missing key or any other value leads to regeneration.
				if (ovString != null && ovString.toLowerCase().equals(OVERRIDE_VALUE)) {

					IBMRemoteUtilities
							.getLog()
							.info(

							"updateSystemDialingCredentials - Manual Override set, using exising configuration");
					manualOverride = true;
					creds.setManualOverride(true);

				}
			} catch (IOException e) {
				// On a read failure manualOverride stays false, so whatever was partly loaded is
				// discarded and the values are regenerated.
				IBMRemoteUtilities
						.getLog()
						.log(
								Level.WARNING,
								"updateSystemDialingCredentials - Error to load the existing file, Exception",
								e);

			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						IBMRemoteUtilities.getLog().throwing(
								IBMRemoteClientDialingCredentials.class
										.getName(),
								"updateSystemDialingCredentials", e);

					}
				}
			}
		}

		// Without an override, the loaded file contents are dropped entirely and replaced by the
		// generated set, which generateProperties also saves back to disk.
		if (manualOverride == false) {
			prop = generateProperties();
		}

		// Each key falls back to its default when absent, which happens when a list file lacks a
		// matching line or the override file omits a key.
		creds.setCountryCode(prop.getProperty(COUNTRY_CODE_KEY,
				DEFAULT_COUNTRY_CODE));
		creds.setCountryName(prop.getProperty(COUNTRY_NAME_KEY,
				DEFAULT_COUNTRY_NAME));

		creds.setIpAddress1(prop.getProperty(IP_ADDRESS1_KEY, DEFAULT_IP1));
		creds.setPort1(prop.getProperty(PORT1_KEY, DEFAULT_PORT1));

		creds.setIpAddress2(prop.getProperty(IP_ADDRESS2_KEY, DEFAULT_IP2));
		creds.setPort2(prop.getProperty(PORT2_KEY, DEFAULT_PORT2));

		creds.setAccountName(prop.getProperty(ACCOUNT_NAME_KEY,
				DEFAULT_ACCOUNT));
		creds.setUserID(prop.getProperty(USER_ID_KEY, DEFAULT_USER));
		// generateProperties never writes the password key, so on the generated path the password
		// always comes from DEFAULT_PASSWORD.
		creds
				.setPassword(prop.getProperty(PASSWORD_KEY, DEFAULT_PASSWORD));

		IBMRemoteUtilities.getLog().info(
				"updateSystemDialingCredentials - EXIT, returning " + creds);
		// Published only after every field is set, so getSystemDialingCredentials never returns a
		// half-filled object from this call.
		SYSTEM_CREDENTIALS = creds;
		return creds;

	}

	private static Properties generateProperties() {

		IBMRemoteUtilities.getLog().info("generateProperties - ENTRY");

		Properties prop = new Properties();

		File groupFile = new File(DASD_GROUP_LIST_FILE_NAME);
		File countryFile = new File(COUNTRY_LIST_FILE_NAME);
		File phoneFile = new File(PHONE_LIST_FILE_NAME);

		// Written as "false" so that the saved file always shows the key a user can switch to
		// true.
		prop.setProperty(MANUAL_OVERRIDE_KEY, Boolean.toString(false));

		String country = null;

		try {
			Properties modemProperties = IBMRemoteClientFactory
					.getInstance().getModemProperties();

			// Up to four modem numbers are tried in order, and the loop ends at the first one that
			// yields a country.
			String[] phoneNumbers = new String[4];
			phoneNumbers[0] = modemProperties
					.getProperty("PROPERTY_PHONE_NUMBER_1");
			phoneNumbers[1] = modemProperties
					.getProperty("PROPERTY_PHONE_NUMBER_2");
			phoneNumbers[2] = modemProperties
					.getProperty("PROPERTY_PHONE_NUMBER_3");
			phoneNumbers[3] = modemProperties
					.getProperty("PROPERTY_PHONE_NUMBER_4");

			for (int i = 0; i < phoneNumbers.length && country == null; i++){
				String mph = phoneNumbers[i];
				// skip blank numbers
				if( mph.length() > 0){
					// Dashes are removed from both the number and each file line, so "555-0100"
					// matches a stored "5550100" and the reverse.
					mph = mph.replaceAll("-", "");
					// The phone file is reopened for each number, so every search starts from its
					// first line.
					BufferedReader reader = new BufferedReader(new FileReader(
							phoneFile));
					String currentLine;
		
					while ((currentLine = reader.readLine()) != null) {
						currentLine = currentLine.replaceAll("-", "");
						// A substring match: the stripped number may appear anywhere in the line.
						if( currentLine.indexOf(mph) >= 0){
							IBMRemoteUtilities
							.getLog()
							.info(
									"generateProperties - found country for given number - "
											+ currentLine);
		
							String[] elements = currentLine.split(",");
		
							if (elements.length < 1)
								continue;
		
							// The trimmed first field becomes the country code, and the break ends
							// the file scan while the non-null country ends the outer loop.
							country = elements[0].trim();
							break;
						}
					}
				
				}	
			}

		} catch (FileNotFoundException e) {

			// Any failure stops the search over all remaining numbers and leaves country null, so
			// the fallback below applies.
			IBMRemoteUtilities
					.getLog()
					.log(
							Level.SEVERE,
							"generateProperties - Phone File Not Found, attempting to read - "
									+ phoneFile, e);
		} catch (IOException e) {

			IBMRemoteUtilities
					.getLog()
					.log(
							Level.SEVERE,
							"generateProperties - Phone File read error - "
									+ phoneFile, e);
		} catch (IBMRemoteException e) {
			// Raised when the modem properties cannot be obtained; handled like a failed
			// phone-file search.
			IBMRemoteUtilities.getLog().log(Level.SEVERE,"generateProperties - Error retrieving phone number ",e);
		}

		if (country == null) {
			IBMRemoteUtilities
					.getLog()
					.info(
							"generateProperties - Could not match phone numbers to locale, using system settings ");
			// Uses the user.country system property, or the default locale's country if that is
			// unset; for example, a JVM started with -Duser.country=DE yields "DE".
			country = System.getProperty("user.country", Locale.getDefault()
					.getCountry());
		}

		// From here on the country code is always set, whichever path produced it.
		prop.setProperty(COUNTRY_CODE_KEY, country);

		IBMRemoteUtilities
				.getLog()
				.info(
						"generateProperties - User Country is set to countryCode "
								+ country);

		try {
			BufferedReader reader = new BufferedReader(
					new FileReader(groupFile));
			String currentLine;
			while ((currentLine = reader.readLine()) != null) {
				// The line is uppercased before a prefix test against the country code, so a line
				// starting with "us," matches "US".
				if (currentLine.toUpperCase().startsWith(country)) {
					IBMRemoteUtilities
							.getLog()
							.info(
									"generateProperties - found account for given country - "
											+ currentLine);

					String[] elements = currentLine.split(",");

					// Short lines are skipped and the scan continues; for a line
					// "US,acct,user,x,United States", the account is acct, the user is user, the
					// country name is United States, and field 3 is unused.
					if (elements.length < 5)
						continue;

					prop.setProperty(ACCOUNT_NAME_KEY, elements[1].trim());
					prop.setProperty(USER_ID_KEY, elements[2].trim());
					prop.setProperty(COUNTRY_NAME_KEY, elements[4].trim());

					break;
				}
			}
		} catch (FileNotFoundException e) {

			IBMRemoteUtilities
					.getLog()
					.log(
							Level.SEVERE,
							"generateProperties - Group File Not Found, attempting to read - "
									+ groupFile, e);
		} catch (IOException e) {

			IBMRemoteUtilities
					.getLog()
					.log(
							Level.SEVERE,
							"generateProperties - Group File read error - "
									+ groupFile, e);
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(countryFile));
			String currentLine;
			while ((currentLine = reader.readLine()) != null) {
				// Unlike the group file, this prefix test is case-sensitive.
				if (currentLine.startsWith(country)) {
					IBMRemoteUtilities
							.getLog()
							.info(
									"generateProperties - found addresses for given country - "
											+ currentLine);

					String[] elements = currentLine.split(",");

					// Lines with fewer than ten fields are skipped, although only fields 4 to 7
					// are read.
					if (elements.length < 10)
						continue;

					prop.setProperty(IP_ADDRESS1_KEY, elements[4].trim());
					prop.setProperty(PORT1_KEY, elements[5].trim());
					prop.setProperty(IP_ADDRESS2_KEY, elements[6].trim());
					prop.setProperty(PORT2_KEY, elements[7].trim());
					break;
				}
			}
		} catch (FileNotFoundException e) {

			IBMRemoteUtilities
					.getLog()
					.log(
							Level.SEVERE,
							"generateProperties - Country File Not Found, attempting to read - "
									+ countryFile, e);
		} catch (IOException e) {

			IBMRemoteUtilities
					.getLog()
					.log(
							Level.SEVERE,
							"generateProperties - Country File read error - "
									+ countryFile, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					IBMRemoteUtilities.getLog().throwing(
							IBMRemoteClientDialingCredentials.class.getName(),
							"generateProperties", e);

				}
			}
		}
		// saving config file

		FileOutputStream fos = null;

		try {

			// Replaces the whole file with the generated set, and the header comment tells the
			// reader how to enable the override.
			File file = new File(MODEM_PROPERTY_FILE_NAME);
			fos = new FileOutputStream(file);
			prop
					.store(
							fos,
							"***** To Provide Custom IBM Dialing Configuration, set manualOverride="
									+ OVERRIDE_VALUE + " *****");
			fos.close();
		} catch (IOException e) {
			IBMRemoteUtilities
					.getLog()
					.log(
							Level.SEVERE,
							"generateProperties - Error in saving configuration file - "
									+ MODEM_PROPERTY_FILE_NAME, e);

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					IBMRemoteUtilities.getLog().throwing(
							IBMRemoteClientDialingCredentials.class.getName(),
							"generateProperties", e);

				}
			}
		}

		// The properties are returned even if saving failed, so the caller still gets the derived
		// values.
		return prop;
	}

	private static final String MANUAL_OVERRIDE_KEY = "manualOverride";
	private static final String COUNTRY_CODE_KEY = "countryCode";
	private static final String COUNTRY_NAME_KEY = "countryName";

	private static final String IP_ADDRESS1_KEY = "ipAddress1";
	private static final String PORT1_KEY = "port1";
	private static final String IP_ADDRESS2_KEY = "ipAddress2";
	private static final String PORT2_KEY = "port2";
	private static final String ACCOUNT_NAME_KEY = "accountName";
	private static final String USER_ID_KEY = "userID";
	private static final String PASSWORD_KEY = "password";

	private static final String DEFAULT_COUNTRY_CODE = "US";
	private static final String DEFAULT_COUNTRY_NAME = "United States";
	private static final String DEFAULT_IP1 = "203.0.113.1";
	private static final String DEFAULT_PORT1 = "19285";
	private static final String DEFAULT_IP2 = "203.0.113.2";
	private static final String DEFAULT_PORT2 = "19285";
	private static final String DEFAULT_ACCOUNT = "exampleaccount";
	private static final String DEFAULT_USER = "exampleuser";
	private static final String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";

	/**
	 * Holds the string "true", which the lowercased file value is compared against.
	 */
	private static final String OVERRIDE_VALUE = Boolean.toString(true);

	/**
	 * True only when the values came unchanged from an override file.
	 */
	private boolean manualOverride;
	private String countryCode;
	private String countryName;
	private String ipAddress1;
	private String port1;
	private String ipAddress2;
	private String port2;
	private String accountName;
	private String userID;
	private String password;

	public String getAccountName() {
		return this.accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return this.countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getIpAddress1() {
		return this.ipAddress1;
	}

	public void setIpAddress1(String ipAddress1) {
		this.ipAddress1 = ipAddress1;
	}

	public String getIpAddress2() {
		return this.ipAddress2;
	}

	public void setIpAddress2(String ipAddress2) {
		this.ipAddress2 = ipAddress2;
	}

	public boolean isManualOverride() {
		return this.manualOverride;
	}

	public void setManualOverride(boolean manualOverride) {
		this.manualOverride = manualOverride;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPort1() {
		return this.port1;
	}

	public void setPort1(String port1) {
		this.port1 = port1;
	}

	public String getPort2() {
		return this.port2;
	}

	public void setPort2(String port2) {
		this.port2 = port2;
	}

	public String getUserID() {
		return this.userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Lists the fields in a fixed order, labelled with the same keys as the properties file; this
	 * text appears in the method-exit log.
	 */
	public String toString() {

		StringBuffer buffer = new StringBuffer();

		buffer.append("IBMRemoteDialingCredentials {");

		buffer.append(MANUAL_OVERRIDE_KEY);
		buffer.append("=");
		buffer.append(this.manualOverride);
		buffer.append(", ");
		buffer.append(COUNTRY_CODE_KEY);
		buffer.append("=");
		buffer.append(this.countryCode);
		buffer.append(", ");
		buffer.append(COUNTRY_NAME_KEY);
		buffer.append("=");
		buffer.append(this.countryName);
		buffer.append(", ");
		buffer.append(ACCOUNT_NAME_KEY);
		buffer.append("=");
		buffer.append(this.accountName);
		buffer.append(", ");
		buffer.append(USER_ID_KEY);
		buffer.append("=");
		buffer.append(this.userID);
		buffer.append(", ");
		buffer.append(PASSWORD_KEY);
		buffer.append("=");
		// the password is masked because this text is written to the log
		buffer.append(this.password == null ? null : "********");
		buffer.append(", ");
		buffer.append(IP_ADDRESS1_KEY);
		buffer.append("=");
		buffer.append(this.ipAddress1);
		buffer.append(", ");
		buffer.append(PORT1_KEY);
		buffer.append("=");
		buffer.append(this.port1);
		buffer.append(", ");
		buffer.append(IP_ADDRESS2_KEY);
		buffer.append("=");
		buffer.append(this.ipAddress2);
		buffer.append(", ");
		buffer.append(PORT2_KEY);
		buffer.append("=");
		buffer.append(this.port2);
		buffer.append(", ");

		return buffer.toString();

	}
}
