/*
 * Swaps the external logging command for a shell script that writes each argument it gets on its
 * own line. It then checks the flag and value pairs that logSRC passes for the
 * certificate-offloaded SRC.
 */
package com.ibm.storage.ess.ni.agent.hmc.sdo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NISDOSRCGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logsTheCertificateSRCAsFlagValuePairs() throws Exception {
		File dir = tmp.getRoot();
		File command = new File(dir, "logger");
		File args = new File(dir, "args");
		// printf '%s\n' with "$@" prints one argument per line, so each line read back is exactly
		// one argument.
		Files.write(command.toPath(), Arrays.asList("#!/bin/sh", "printf '%s\\n' \"$@\" > " + args), StandardCharsets.UTF_8);
		command.setExecutable(true);
		System.setProperty("essni.src.command", command.getPath());
		try {
			new NISDOSRCGenerator(NISDOSRCGenerator.SDO_CERTIFICATE_OFFLOADED, "2107-961*75FA120").logSRC();
		} finally {
			// Cleared in finally so later code does not run the script.
			System.clearProperty("essni.src.command");
		}

		List<String> lines = Files.readAllLines(args.toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("-f", "2107-961*75FA120", "-l", "Microcode-ni", "-o", NISDOSRCGenerator.class.getName(),
				"-s", "be610060", "-n", "0", "-h", "Yes", "-c", "Yes", "-X"), lines.subList(0, 15));
		// Index 15, the value after -X, is skipped and not pinned; the check resumes with -Y and 1
		// at 16 and 17.
		assertEquals(Arrays.asList("-Y", "1"), lines.subList(16, 18));
	}
}
