/*
 * Parses ct-test.xml through CTOption and checks each field it exposes, including the
 * group-to-devices map, the device list and the reverse device-to-group map, and checks that a
 * path naming no file is refused with SRAException.
 */
package com.ibm.hsg.sra.ct.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import com.ibm.hsg.sra.ct.error.SRAException;

public class CTOptionTest {

	@Test
	public void readsTheConfigurationFile() throws Exception {
		CTOption option = new CTOption(getClass().getResource("/ct-test.xml").getPath());
		assertEquals(0, option.getStorageType());
		assertEquals("svc-local:5989", option.getLocalArrayIP());
		assertEquals("PEER01", option.getPeerArrayID());
		assertEquals(Arrays.asList("srm_", "dr_"), option.getNameFilter());
		assertEquals("failover", option.getLastOperation());
		assertEquals(Arrays.asList("12", "13"), option.getMapGroupDevices().get("cg1"));
		assertEquals(Arrays.asList("12", "13", "30"), option.getDeviceIds());
		// Device 30 is among the device ids but belongs to no group, so the reverse map has no
		// entry for it.
		assertEquals("cg1", option.getMapDeviceGroup().get("13"));
		assertNull(option.getMapDeviceGroup().get("30"));
		// The initiator of an unsupported type is skipped.
		assertEquals(1, option.getMapDevInitiators().get("13").size());
	}

	@Test(expected = SRAException.class)
	public void refusesAMissingFile() throws Exception {
		new CTOption("no-such-ct.xml");
	}
}
