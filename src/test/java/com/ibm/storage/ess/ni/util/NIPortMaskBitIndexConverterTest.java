/*
 * Checks NIPortMaskBitIndexConverter in three ways: interface IDs mapped to mask bit indexes and
 * back for two type strings, the ports that a byte mask selects, and the hex string of an
 * NIPortMask.
 */
package com.ibm.storage.ess.ni.util;

import static org.junit.Assert.assertEquals;

import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NIPortMaskBitIndexConverterTest {

	@Test
	public void interfaceIdsMapToMaskBitsAndBack() {
		// enclosure 1, adapter 3 (the third on a 2107), port 5: upper half of the mask
		assertEquals(5 + 2 * 4 + 16 + 188, NIPortMaskBitIndexConverter.getPortMaskBitIndex("2107", 0x135));
		// The sum above is 217, and that index maps back to 0x135 for "2107" but to 0x125 for
		// "1750".
		assertEquals(0x135, NIPortMaskBitIndexConverter.getInterfaceID("2107", 217));
		assertEquals(0x125, NIPortMaskBitIndexConverter.getInterfaceID("1750", 217));
	}

	@Test
	public void portsOfTheMaskAndItsHexString() {
		List ports = Arrays.asList(port(0), port(9), port(383));
		byte[] mask = new byte[48];
		// Bits count from the most significant bit of byte 0, so 0x40 in byte 1 is bit 9 and only
		// the second port matches.
		mask[1] = 0x40;
		assertEquals(Arrays.asList(ports.get(1)), NIPortMaskBitIndexConverter.getIOPortList(mask, ports));

		NIPortMask portMask = new NIPortMask("2107");
		portMask.setIOPortList(ports);
		String hex = NIPortMaskBitIndexConverter.getPortMaskHexString(portMask);
		// Bit 0 gives 80 in byte 0, bit 9 gives 40 in byte 1 and bit 383 gives 01 in the last of
		// the 48 bytes, all in upper-case hex.
		assertEquals("8040" + repeat("00", 45) + "01", hex);
		portMask.setAllEnabled(true);
		assertEquals(repeat("FF", 48), NIPortMaskBitIndexConverter.getPortMaskHexString(portMask));
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(s);
		return b.toString();
	}

	private static NIIOPort port(final int bit) {
		return new NIIOPort() {
			public int getPortMaskBitIndex() {
				return bit;
			}

			public NIResourceID getID() {
				return null;
			}
		};
	}
}
