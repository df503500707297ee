/*
 * Builds a rank with ID R3 and saturation status 2 and checks that its trap text names the unit by
 * manufacturer, type-model and serial, then gives the rank and the status.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.resource.NIRankImpl;

public class NISnmpTrapTest {

	@Test
	public void aSaturatedRanksTrapNamesTheUnitRankAndStatus() {
		NIRank rank = new NIRankImpl(new NIRankID(new NIESSID("IBM.2107-7502301", 0L), 3), null, null, null, null, 0,
				null, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, 2);
		String text = new NISnmpTrap224(rank, "2107-961*7502300").toString();
		// The type-model 2107-961 comes from the unit string. The serial 75-02301 comes from the
		// rank's image, not from the 7502300 in the unit string.
		assertTrue(text, text.contains("\nRank Saturated\nUNIT: Mnf Type-Mod SerialNm\n      IBM 2107-961 75-02301\n"
				+ "Rank ID: R3\nSaturation Status: 2\n"));
	}
}
