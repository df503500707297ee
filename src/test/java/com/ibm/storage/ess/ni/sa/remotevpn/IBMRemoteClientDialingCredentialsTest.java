/*
 * Runs updateSystemDialingCredentials against list files written to a temporary folder, which the
 * EtcDirectory system property points it to. The test expects the country to follow from a modem
 * phone number. Account, user and country name come from DASDGRP.LIST, and two VPN hosts with
 * their ports from CNTRY.LIST. The result is saved to MODEM_PROPERTY_FILE_NAME, and a saved file
 * carrying manualOverride is loaded as it stands instead of being regenerated.
 */
package com.ibm.storage.ess.ni.sa.remotevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IBMRemoteClientDialingCredentialsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File dir, String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void writesTheCredentialsOfThePhonesCountryAndKeepsAManualOverride() throws Exception {
		File etc = tmp.getRoot();
		System.setProperty("com.ibm.storage.ess.ni.sa.remotevpn.EtcDirectory", etc.getPath());
		write(etc, "modem.properties", "PROPERTY_PHONE_NUMBER_1=\nPROPERTY_PHONE_NUMBER_2=0691-234\n"
				+ "PROPERTY_PHONE_NUMBER_3=\nPROPERTY_PHONE_NUMBER_4=\n");
		// Only number 2 is set, and DE is expected because 069-1234 has the same digits as
		// 0691-234 once the dashes are dropped.
		write(etc, "PHONE.LIST", "FR,0145-678\nDE,069-1234\n");
		// The two-field DE line is too short, so acct1, user1 and Germany are expected from the
		// five-field line.
		write(etc, "DASDGRP.LIST", "DE,short\nDE,acct1,user1,x,Germany\n");
		write(etc, "CNTRY.LIST", "DE,a,b,c,vpn1.example,4500,vpn2.example,4501,x,y\n");

		IBMRemoteClientDialingCredentials creds = IBMRemoteClientDialingCredentials.updateSystemDialingCredentials();
		assertEquals("Germany", creds.getCountryName());
		assertEquals("acct1/user1", creds.getAccountName() + "/" + creds.getUserID());
		assertEquals("vpn1.example:4500 vpn2.example:4501",
				creds.getIpAddress1() + ":" + creds.getPort1() + " " + creds.getIpAddress2() + ":" + creds.getPort2());

		// The generated file is taken as written once it is marked as manually kept.
		File saved = new File(IBMRemoteClientDialingCredentials.MODEM_PROPERTY_FILE_NAME);
		Properties props = new Properties();
		props.load(new FileInputStream(saved));
		assertEquals("DE", props.getProperty("countryCode"));
		// With the flag set, the next update returns user2 from the file, not the regenerated
		// user1.
		props.setProperty("manualOverride", "TRUE");
		props.setProperty("userID", "user2");
		props.store(new FileOutputStream(saved), null);
		creds = IBMRemoteClientDialingCredentials.updateSystemDialingCredentials();
		assertTrue(creds.isManualOverride());
		assertEquals("user2", IBMRemoteClientDialingCredentials.getSystemDialingCredentials().getUserID());

		// A file without the override key is regenerated.
		props.remove("manualOverride");
		props.store(new FileOutputStream(saved), null);
		creds = IBMRemoteClientDialingCredentials.updateSystemDialingCredentials();
		assertEquals("user1", creds.getUserID());
	}
}
