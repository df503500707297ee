/*
 * Builds the event factory and checks which event class each numeric type string produces. A type
 * listed twice gets its later class, and an unlisted type gives null. A second test lays out a
 * volume-created record byte by byte, then checks the decoded volume's ID, base volume, alias
 * flag, name and capacity.
 */
package com.ibm.storage.ess.ni.eventManager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.event.NIEventLostEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIFlashCopyDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIPPRCPathDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeCreatedEventImpl;

public class NIEventFactoryBuilderTest {

	@Test
	public void buildsTheEventClassOfEachTypeTheLastListedOneForATypeListedTwice() throws Exception {
		NIEventFactory factory = NIEventFactoryBuilder.create();
		assertTrue(factory.createEvent("161", new byte[0]) instanceof NIFlashCopyDeletedEventImpl);
		// 149 is listed for a hardware unit and later for the remote copy path.
		assertTrue(factory.createEvent("149", new byte[0]) instanceof NIPPRCPathDeletedEventImpl);
		assertTrue(factory.createEvent("281", new byte[0]) instanceof NIEventLostEventImpl);
		// 280 has no entry, so createEvent returns null.
		assertNull(factory.createEvent("280", new byte[0]));
	}

	@Test
	public void decodesAnAliasVolumeFromItsRecord() throws Exception {
		// allocate zero-fills the buffer, so every field not written below reads as zeros.
		ByteBuffer record = ByteBuffer.allocate(174);
		record.putInt(0, 0); // big endian
		put(record, 20, "MFG.9999-1234561");
		record.putInt(38, 3); // alias in its base's control unit
		put(record, 42, "1005"); // LUN: the volume is its low byte
		put(record, 47, "12"); // LSS
		put(record, 54, "1");
		put(record, 60, "2003"); // the base volume: LSS 0x20, volume 3
		put(record, 65, "alias1");
		record.putLong(118, 1024L * 512);
		NIVolumeCreatedEventImpl event = (NIVolumeCreatedEventImpl) NIEventFactoryBuilder.create().createEvent("85",
				record.array());
		NIVolume volume = event.getResourceID();
		// LSS 12 from offset 47 is followed by 05, the low byte of LUN 1005 at offset 42, giving
		// 1205.
		assertEquals("MFG.9999-1234561/1205", volume.getID().toString());
		assertEquals("MFG.9999-1234561/2003", volume.getOriginalBaseVolumeID().toString());
		assertTrue(volume.isAlias());
		assertEquals("alias1", volume.getUserName());
		// The long at offset 118 is 1024 * 512 = 524288, and the capacity reads back as 1024, that
		// value divided by 512.
		assertEquals(1024L, volume.getCapacity());
	}

	private static void put(ByteBuffer record, int offset, String text) {
		for (int i = 0; i < text.length(); i++) {
			// Absolute puts write one byte per character and leave the buffer position unchanged.
			record.put(offset + i, (byte) text.charAt(i));
		}
	}
}
