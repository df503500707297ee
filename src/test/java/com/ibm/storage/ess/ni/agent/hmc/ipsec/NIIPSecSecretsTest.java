/*
 * Writes a secrets file that mixes comment, include, PSK and RSA lines tagged by a trailing '#'
 * with lines that lack a tag or secret. It points the reader at the file through a system
 * property, then looks up, edits and saves entries. Finally it compares the whole file.
 */
package com.ibm.storage.ess.ni.agent.hmc.ipsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class NIIPSecSecretsTest {

	@Test
	public void readsEditsAndWritesTheSecretsFile() throws Exception {
		File file = File.createTempFile("ipsec", ".secrets");
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList("# secrets", "include /etc/ipsec.d/*.secrets",
				" : PSK \"s3cret\" #connA", " : RSA \"/keys/a.pem\" \"pw\" #certA", "peer : PSK unquoted",
				"short : PSK", "bare : RSA"), StandardCharsets.UTF_8);
		// Set before getIPSecSecrets is called, so the reader loads this temporary file.
		System.setProperty("essni.ipsec.secrets", file.getPath());

		NIIPSecSecrets secrets = NIIPSecSecrets.getIPSecSecrets();
		assertEquals("s3cret", secrets.getPSKPhrase("connA"));
		assertEquals("/keys/a.pem", secrets.getPrivKeyPath("certA"));
		// A secret without a '#' comment (or with no secret) stays a raw line that no lookup finds.
		assertNull(secrets.getPSKPhrase("peer"));
		secrets.removePSKPhrase("connA");
		secrets.addPSKPhrase("n3w", "connB");
		secrets.removePrivKeyEntry("certA");
		assertFalse(secrets.hasPrivateKey("certA"));
		secrets.save();

		// Removed entries vanish, and untouched lines keep their text and order. The added PSK is
		// appended last, with two spaces before the quoted phrase.
		assertEquals(Arrays.asList("# secrets", "include /etc/ipsec.d/*.secrets", "peer : PSK unquoted", "short : PSK",
				"bare : RSA", " : PSK  \"n3w\" #connB"), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
	}
}
