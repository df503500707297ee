/*
 * Checks that the rank converter turns the resource manager's attribute array into a rank. The
 * image name and rank number form the ID. Each slot of the arrays attribute becomes an array or a
 * null entry. Segment type, configuration state and encryption group reach the rank's getters.
 */
package com.ibm.storage.ess.ni.agent.common.convert.logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NIRankImpl;

public class NIRankConverterTest {

	/**
	 * A rank's attributes as the resource manager answers them become a rank; an array number of
	 * -1 marks a place without an array.
	 */
	@Test
	public void attributesBecomeARank() throws Exception {
		// The arrays attribute has two slots, 4 and -1, so the rank gets two array entries and the
		// second is null.
		McAttribute[] attrs = {
				new McAttribute("storageFacilityImageMTMS", 0, new CtString("IBM.2107-75FA121")),
				new McAttribute("rank", 0, new CtInt32(3)),
				new McAttribute("arrays", 0, new CtArray(new CtDataType[] { new CtInt32(4), new CtInt32(-1) })),
				new McAttribute("segmentType", 0, new CtInt32(1)),
				new McAttribute("configurationState", 0, new CtInt32(12)),
				new McAttribute("encryptionGroup", 0, new CtInt32(2)) };

		NIRankImpl rank = (NIRankImpl) new NIRankConverter().toResource(attrs);

		// The ID prints as the image name, a slash, then "R" and the rank number, here 3.
		assertEquals("IBM.2107-75FA121/R3", rank.getID().toString());
		assertEquals(4, rank.getArrays()[0].getArrayNumber());
		assertNull(rank.getArrays()[1]);
		// assertSame checks identity, so the converter must return that very Option object for
		// segment type 1, not an equal copy.
		assertSame(NIExtentTypeFB.Option, rank.getExtentType());
		assertEquals(12, rank.getConfigurationState());
		assertEquals(2, rank.getEncryptionGroupID().getID());
	}
}
